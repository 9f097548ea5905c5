/*
 * Asks the user to draw the gesture password and checks it against the stored one.
 * LocusPassWordView reports the pattern as comma-separated cell indexes. A match stores true under
 * KEY_GESTURE_PWD and finishes with RESULT_OK. A mismatch stores false, shows an error and shakes
 * the tip text. The back key is blocked, so drawing the correct pattern is the only way off this
 * screen.
 */
package com.pelralor.jxc.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.animation.AnimationUtils

import com.pelralor.jxc.R
import com.pelralor.jxc.base.AppConfig
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.SPUtils
import com.pelralor.jxc.views.passwordView.LocusPassWordView
import kotlinx.android.synthetic.main.activity_input_gesture_pwd.*

class InputGesturePwdActivity : BaseActivity() {

    // One flag per cell of the 3×3 grid, set to "1" for the cells in the current attempt.
    private val gridLists = arrayOf("0", "0", "0", "0", "0", "0", "0", "0", "0")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_gesture_pwd)

        tvTip.text = "请绘制手势密码"
        viewGesturePwd.setFirst(true)
        viewGesturePwd.setOnCompareListener(object : LocusPassWordView.OnCompareListener {
            override fun onCompare(password: String) {
                // A pattern is handled only if it contains a comma, which means at least two
                // cells, so a single-cell drawing is ignored.
                if (password.contains(",")) {
                    //标记选中的格子
                    val withOut = password.split(",".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    // For example "0,4,8" sets gridLists[0], [4] and [8] to "1".
                    withOut.indices.forEach { gridLists[Integer.parseInt(withOut[it])] = "1" }
                    // The whole string is compared, so the same cells drawn in another order do
                    // not match.
                    if (AppConfig.loadHandPwd() == password) {
                        SPUtils.saveBool(Constant.KEY_GESTURE_PWD,true)
                        val mIntent = Intent()
                        setResult(Activity.RESULT_OK, mIntent)
                        finish()
                    } else {
                        SPUtils.saveBool(Constant.KEY_GESTURE_PWD,false)
                        tvTip.text = "密码校验错误，请重新绘制"
                        val mAnim = AnimationUtils.loadAnimation(this@InputGesturePwdActivity, R.anim.shake)
                        tvTip.startAnimation(mAnim)
                    }
                    // The grid flags are cleared after both outcomes, ready for the next attempt.
                    refreshPassStr()
                }
            }
        })

    }

    private fun refreshPassStr() {
        for (i in 0..8) gridLists[i] = "0"
    }

    // The back key only logs, so it can never leave the check unanswered.
    override fun onBackPressed() {
        LogUtils.d("手势密码屏蔽返回键")
    }
}
