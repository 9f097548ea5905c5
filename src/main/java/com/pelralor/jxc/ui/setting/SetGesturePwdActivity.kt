/*
 * Lets the user turn on, change or turn off a gesture password drawn on a LocusPassWordView. The
 * view reports each drawing through three listeners: compare checks it against the stored
 * password, check takes the first new drawing, and complete gets both new drawings. After each
 * result the activity sets the view's first, second and third flags to choose the next stage.
 * GridAdapter shows the last drawn pattern in a small grid built from gridLists. The intent extra
 * decides whether a correct old pattern clears the stored password or leads on to drawing a new
 * one.
 */
package com.pelralor.jxc.ui.setting

import android.os.Bundle
import android.view.animation.AnimationUtils

import com.pelralor.jxc.R
import com.pelralor.jxc.adapter.GridAdapter
import com.pelralor.jxc.base.AppConfig
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.clickWithTrigger
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.utils.SPUtils
import com.pelralor.jxc.views.passwordView.LocusPassWordView
import kotlinx.android.synthetic.main.activity_set_gesture_pwd.*

/**
 * 设置手势密码
 */

class SetGesturePwdActivity : BaseActivity() {
    // Nine cells, one for each dot of the pattern: "1" marks a dot used in the last drawing and
    // "0" a dot not used.
    private val gridLists = arrayOf("0", "0", "0", "0", "0", "0", "0", "0", "0")
    private var defaultPassword = ""
    private var resultPassword = ""
    private var adapter: GridAdapter? = null
    // When false, a correct old pattern removes the stored password instead of leading to a new
    // one.
    private var isOpenPassword = true //是否为开启手势功能

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_gesture_pwd)
        isOpenPassword = intent.getBooleanExtra(Constant.EXTRA_GES_PASSWORD_ON_OFF, true)
        imgBack.clickWithTrigger {
            finish()
        }
        defaultPassword = AppConfig.loadHandPwd()
        // With no stored password there is nothing to verify, so the screen goes straight to
        // drawing a new one.
        if (defaultPassword.isBlank()) {
            viewGesturePwd.setFirst(false)
            viewGesturePwd.setSecond(true)
            tvTip.text = "请绘制新密码"
        } else {
            viewGesturePwd.setFirst(true)
            tvTip.text = "请绘制原手势密码"
        }
        adapter = GridAdapter(this, gridLists)
        gvSmallPwd.setAdapter(adapter)
        viewGesturePwd.setOnCompareListener(object : LocusPassWordView.OnCompareListener {
            override fun onCompare(password: String) {
                // The pattern is a comma-separated list of dot indexes, so "0,4,8" sets cells 0, 4
                // and 8 to "1". A string with no comma is ignored, and any index outside 0..8
                // would fail on the array.
                if (password.contains(",")) {
                    // The grid is cleared first so that dots from an earlier drawing are not left
                    // marked.
                    refreshPassStr()
                    val pwdTmp =
                            password.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (index in pwdTmp) {
                        gridLists[index.toInt()] = "1"
                    }
                    adapter!!.notifyDataSetChanged()
                    gvSmallPwd.postInvalidate()
                    // The drawing is compared against the value currently held by AppConfig, not
                    // against defaultPassword.
                    val defaultPsd = AppConfig.loadHandPwd()
                    if (defaultPsd != null && defaultPsd == password) {
                        if (!isOpenPassword) {
                            // Turning the feature off clears both the AppConfig value and the
                            // stored preference key.
                            AppConfig.saveHandPwd("")
                            SPUtils.remove(Constant.KEY_HAND_PWD)
                            finish()
                        } else {
                            defaultPassword = ""
                            tvTip.text = "请绘制新密码"
                            viewGesturePwd.setFirst(false)
                            viewGesturePwd.setSecond(true)

                        }
                    } else {
                        tvTip.text = "密码校验错误，请重新绘制"
                        val anim = AnimationUtils.loadAnimation(this@SetGesturePwdActivity, R.anim.shake)
                        tvTip.startAnimation(anim)
                    }
                }
            }
        })
        viewGesturePwd.setOnCheckListener(object : LocusPassWordView.onCheckListener {
            override fun onCheck(password: String) {
                if (password.contains(",")) {
                    refreshPassStr()
                    val pwdTmp =
                            password.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (index in pwdTmp) {
                        gridLists[index.toInt()] = "1"
                    }
                    gvSmallPwd.postInvalidate()
                    adapter!!.notifyDataSetChanged()
                    tvTip.text = "请再次绘制新密码"
                    // The third stage makes the next drawing go to onComplete, together with this
                    // first new pattern.
                    viewGesturePwd.setFirst(false)
                    viewGesturePwd.setSecond(false)
                    viewGesturePwd.setThird(true)
                }
            }
        })
        viewGesturePwd.setOnCompleteListener(object : LocusPassWordView.OnCompleteListener {
            override fun onComplete(password: String, againPwd: String) {
                // The new password is saved only when both drawings match exactly.
                if (password == againPwd) {
                    resultPassword = againPwd
                    AppConfig.saveHandPwd(resultPassword)
                    finish()
                } else {
                    tvTip.text = "与上次绘制的新密码不一致，请重新绘制"
                    val anim = AnimationUtils.loadAnimation(this@SetGesturePwdActivity, R.anim.shake)
                    tvTip.startAnimation(anim)
                    // On a mismatch the view goes back to the second stage, so both new drawings
                    // have to be made again.
                    viewGesturePwd.setFirst(false)
                    viewGesturePwd.setSecond(true)
                    viewGesturePwd.setThird(false)
                }
            }
        })
    }

    // Sets all nine cells back to "0".
    private fun refreshPassStr() {
        (0..8).forEach { index -> gridLists[index] = "0" }
    }
}
