/*
 * Lets a user whose phone number comes in the launching intent set a new password, typed twice.
 * Commit first requires a phone number, then runs the local input checks, then posts the mobile
 * number and both passwords to the reset endpoint on an IO thread and handles the reply on the
 * main thread. On success the back control is disabled, which also makes onBackPressed ignore the
 * system back key, and after a two-second delay the login screen is opened with CLEAR_TOP.
 */
package com.pelralor.jxc.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.view.View

import com.pelralor.jxc.R
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.isEEmpty
import com.pelralor.jxc.base.isPasswordOK
import com.pelralor.jxc.base.isSame
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.network.BaseSubscriber
import com.pelralor.jxc.network.NetWorkConfig
import com.pelralor.jxc.network.NetWorkUtil
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_reset_pwd.*

class ResetPwdActivity : BaseActivity(), View.OnClickListener {
    private var mPhoneNum: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pwd)
        mPhoneNum = intent.getStringExtra(Constant.EXTRA_USER_PHONE).toString()
        if (isEEmpty(mPhoneNum)) ToastUtils.showToast("用户手机号码获取失败")
        initListener()
    }

    private fun initListener() {
        // Both password fields are capped at 16 characters, so extra typed input is dropped before
        // any check runs.
        etNewPwd.filters = arrayOf(InputFilter.LengthFilter(16))
        etAgainPwd.filters = arrayOf(InputFilter.LengthFilter(16))
        tvBack.setOnClickListener(this)
        tvCommit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBack -> {
                val intent = Intent(this, LoginActivity::class.java)
                // CLEAR_TOP returns to an existing LoginActivity in the task and finishes the
                // activities above it, including this one, instead of stacking another login
                // screen.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            R.id.tvCommit -> {
                if (isEEmpty(mPhoneNum))
                    ToastUtils.showToast("用户手机号码获取失败")
                else {
                    // The network request is only sent once every local check in verifyUserInput
                    // has passed.
                    if (verifyUserInput()) resetPassWord()
                }
            }
        }
    }

    private fun resetPassWord() {
        val newPwd = etNewPwd.text.toString().trim()
        val againPwd = etAgainPwd.text.toString().trim()
        // Both values are trimmed, and the confirmation is sent along with the new password.
        val map = hashMapOf("mobile" to mPhoneNum, "new_password" to newPwd, "confirm_password" to againPwd)
        NetWorkUtil.instance.initRetrofit(false)
                .resetPassWord(NetWorkConfig.API_VERSION_V1, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<String>(this@ResetPwdActivity) {
                    override fun onSuccess(code: Int, message: String, response: String?) {
                        // A disabled tvBack marks the success state; onBackPressed reads it, so
                        // the user cannot leave during the delay before the login screen opens.
                        tvBack.isEnabled = false
                        ToastUtils.showToast("修改成功")
                        // The callback runs on the main looper because onSuccess is delivered
                        // there; it returns false, so the Handler's own handleMessage is also
                        // called afterwards.
                        val handler = Handler(Handler.Callback {
                            val intent = Intent(this@ResetPwdActivity, LoginActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                            false
                        })
                        // The 2000 ms delay gives the success toast time to show before the screen
                        // changes.
                        handler.sendEmptyMessageDelayed(0, 2000)
                    }

                    override fun onError(code: Int, message: String) = ToastUtils.showToast(message)

                    // The progress indicator is shown when the subscription starts and hidden in
                    // onFinish.
                    override fun onStart(d: Disposable) {
                        showProgress()
                        addDisposableList(d)
                    }

                    override fun onFinish() = dismissProgress()
                })
    }

    // The checks run in order and stop at the first failure: empty new password, format check,
    // empty confirmation, mismatch. Only the format check shows no toast here.
    private fun verifyUserInput(): Boolean {
        if (isEEmpty(etNewPwd.text.toString().trim())) {
            ToastUtils.showToast("请输入新密码")
            return false
        }
        if (!etNewPwd.text.toString().trim().isPasswordOK(true)) return false
        if (isEEmpty(etAgainPwd.text.toString().trim())) {
            ToastUtils.showToast("请输入确认密码")
            return false
        }
        if (!isSame(etNewPwd.text.toString().trim(), etAgainPwd.text.toString().trim())) {
            ToastUtils.showToast("两次密码输入不一致")
            return false
        }
        return true
    }

    // Once a reset has succeeded the back key only logs; before that it behaves normally.
    override fun onBackPressed() {
        if (!tvBack.isEnabled)
            LogUtils.d("修改成功，屏蔽此事件")
        else
            super.onBackPressed()
    }

}
