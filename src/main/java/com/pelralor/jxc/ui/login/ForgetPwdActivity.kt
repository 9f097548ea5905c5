/*
 * Runs the forgot-password screen, where the user enters a phone number and an SMS code. A tap on
 * the confirm view first asks the server whether the number exists, then checks the code, and on
 * success opens ResetPwdActivity with the phone number. The flag mNumberVerifySuccess remembers
 * that the number was confirmed, so later taps go straight to the code check, and any edit to the
 * phone field clears it. A text watcher enables the send-code view once the input reaches 11
 * characters, and a successful send starts a 60-second countdown on that view. Each request runs
 * on an IO thread and delivers its result on the main thread, showing progress and registering its
 * Disposable through addDisposableList.
 */
package com.pelralor.jxc.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.pelralor.jxc.R
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.isEEmpty
import com.pelralor.jxc.base.isPhoneNumOK
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.VerifyPhoneNumber
import com.pelralor.jxc.network.BaseSubscriber
import com.pelralor.jxc.network.NetWorkConfig
import com.pelralor.jxc.network.NetWorkUtil
import com.pelralor.jxc.utils.CountDownTimerWeak
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.ToastUtils
import com.pelralor.jxc.views.dialog.DialogValCode

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_forget_pwd.*

class ForgetPwdActivity : BaseActivity(), View.OnClickListener {

    // Becomes true only when the server reports the number as present, and the phone watcher
    // clears it on every edit; onClick uses it to choose between the full check chain and the
    // code-only check.
    private var mNumberVerifySuccess: Boolean = false
    // Holds the current countdown; it is null before the first code is sent.
    private var mTimer: CountDownTimerWeak? = null
    // Records the outcome of the most recent SMS code check.
    private var mPhoneVerifySuccess = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)

        // The send-code view starts disabled, and the watcher enables it later once the phone
        // field is long enough.
        setSendMsgEnable(false)

        // The listeners are attached before the phone extra is filled in, so setText below already
        // fires the watcher, and a prefilled 11-digit number enables the send-code view.
        initListener()

        val phone = intent.getStringExtra(Constant.EXTRA_USER_PHONE)
        etPhone.setText(phone)
    }

    private fun initListener() {
        tvBack.setOnClickListener(this)
        tvSmsCode.setOnClickListener(this)
        tvVal.setOnClickListener(this)

        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit invalidates an earlier existence check, so the next confirm tap checks
                // the number again.
                mNumberVerifySuccess = false
                val phone = s.toString()
                // Only the trimmed length is tested here, so "13800000000" (11 digits) enables the
                // view and a 10-digit entry disables it; the format check happens in isPhoneNumOK
                // on confirm.
                if (phone.trim().length < 11) {
                    setSendMsgEnable(false)
                } else {
                    setSendMsgEnable(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBack -> finish()
            R.id.tvSmsCode -> getMessageCode()
            R.id.tvVal -> {
                val phone = etPhone.text.toString()
                // An invalid number ends the tap without any request being sent.
                if (!isPhoneNumOK(phone.trim())) {
                    return
                }

                val validCode = etValCode.text.toString()
                if (isEEmpty(validCode.trim())) {
                    ToastUtils.showToast("请输入验证码")
                    return
                }

                // After a confirmed number only the code is checked; otherwise verifyPhoneNum runs
                // first and chains into verifyMessageCode itself.
                if (mNumberVerifySuccess) {
                    verifyMessageCode()
                } else {
                    verifyPhoneNum()
                }
            }
        }
    }

    //效验手机号是否存在,,,
    private fun verifyPhoneNum() {
        val phone = etPhone.text.toString().trim()
        NetWorkUtil.instance
                .initRetrofit(false)
                .verifyPhoneNumber(NetWorkConfig.API_VERSION_V1, phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<VerifyPhoneNumber>(this@ForgetPwdActivity) {

                    override fun onSuccess(code: Int, message: String, response: VerifyPhoneNumber?) {
                        val data = response!!.mobile

                        LogUtils.d("Compared mNumberVerifySuccess:$mNumberVerifySuccess and data.presence:${data.presence}")

                        // When the number exists, the code check is started before the flag is
                        // set; a missing number leaves the flag false and shows a toast.
                        mNumberVerifySuccess = if (data.presence) {
                            verifyMessageCode()
                            true
                        } else {
                            ToastUtils.showToast("未查询到该手机号")
                            false
                        }
                    }

                    override fun onError(code: Int, message: String) {
                        ToastUtils.showToast(message)
                    }

                    override fun onStart(d: Disposable) {
                        showProgress()
                        addDisposableList(d)
                    }

                    // When the number was found, the progress indicator stays up for the chained
                    // code request, and that request's own onFinish dismisses it.
                    override fun onFinish() {
                        if (!mNumberVerifySuccess) {
                            dismissProgress()
                        }
                    }
                })
    }

    private fun verifyMessageCode() {
        val phone = etPhone.text.toString().trim()
        val validCode = etValCode.text.toString().trim()
        NetWorkUtil.instance
                .initRetrofit(false)
                .verifyMessageCode(NetWorkConfig.API_VERSION_V1, phone, validCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<String?>(this@ForgetPwdActivity) {
                    override fun onSuccess(code: Int, message: String, response: String?) {
                        // On success this screen stays open under ResetPwdActivity, which receives
                        // the same trimmed phone number that was checked.
                        mPhoneVerifySuccess = true
                        val intent = Intent(this@ForgetPwdActivity, ResetPwdActivity::class.java)
                        intent.putExtra(Constant.EXTRA_USER_PHONE, phone)
                        startActivity(intent)
                    }

                    // A failed code check clears the success flag and shows the server's message,
                    // leaving the user on this screen to retry.
                    override fun onError(code: Int, message: String) {
                        mPhoneVerifySuccess = false
                        ToastUtils.showToast(message)
                    }

                    override fun onStart(d: Disposable) {
                        showProgress()
                        addDisposableList(d)
                    }

                    override fun onFinish() {
                        dismissProgress()
                    }
                })
    }

    private fun getMessageCode() {
        val phone = etPhone.text.toString().trim()
        NetWorkUtil.instance
                .initRetrofit(false)
                .getMessageCode(NetWorkConfig.API_VERSION_V1, phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<String>(this@ForgetPwdActivity) {

                    // The send-code view is disabled only after the server accepts the request; on
                    // error it stays enabled so the user can send again.
                    override fun onSuccess(code: Int, message: String, response: String?) {
                        ToastUtils.showToast("验证码正在赶来的路上...")
                        setSendMsgEnable(false)
                        countDownTimerStart()
                    }

                    override fun onError(code: Int, message: String) {
                        ToastUtils.showToast(message)
                    }

                    override fun onStart(d: Disposable) {
                        showProgress()
                        addDisposableList(d)
                    }

                    override fun onFinish() {
                        dismissProgress()
                    }
                })
    }

    // Colour and enabled state always change together, so the view's look matches whether it can
    // be tapped.
    private fun setSendMsgEnable(enable: Boolean) {
        if (enable) {
            tvSmsCode.setTextColor(resources.getColor(R.color.color_1db0f1))
            tvSmsCode.isEnabled = true
        } else {
            tvSmsCode.setTextColor(resources.getColor(R.color.color_6b))
            tvSmsCode.isEnabled = false
        }
    }

    private fun countDownSchedule() {
        // Counts down 60000 ms in 1000 ms ticks; with 42500 ms left, integer division shows
        // "42秒后可重发".
        mTimer = CountDownTimerWeak(60000, 1000, tvSmsCode, object : CountDownTimerWeak.OnCountDownTimerWeakCallBack {
            override fun onTickWeak(millisUntilFinished: Long) {
                tvSmsCode.text = (millisUntilFinished / 1000).toString() + "秒后可重发"
            }

            override fun onFinish() {
                tvSmsCode.setText(R.string.set_code)
                // This re-enables the view only if the phone field still holds at least 11
                // characters, counted here without trimming, unlike in the watcher.
                setSendMsgEnable(etPhone.text.length >= 11)
                mTimer!!.mCancel = true
            }

        })
    }

    /**
     * reset timer
     */
    private fun countDownTimerReset() {
        mTimer?.onFinish()
        mTimer = null
    }

    /**
     * 启动60秒倒计时
     */
    private fun countDownTimerStart() {
        // Cancels and drops the old timer before a fresh 60-second timer is built.
        mTimer?.cancel()
        mTimer = null
        // countDownSchedule assigns mTimer, so the non-null assertion on the next line holds.
        countDownSchedule()
        mTimer!!.start()
    }

    private fun showValDialog() {
        DialogValCode(this)
                .setVali(true, "验证码不能为空")
                .setOnEditListener { }
                .show()
    }
}
