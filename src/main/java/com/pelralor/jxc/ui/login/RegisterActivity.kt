/*
 * First step of registration: the user enters a phone number, requests an SMS code, and taps Next
 * to open RegisterInfoCommitActivity with that number. Next runs a chain of network calls: the
 * phone-registration check runs only until it has once succeeded for the current text, and then
 * the code check runs. The cached result lives in mNumVerifySuccess and is cleared by the text
 * watcher whenever the phone field changes. The SMS button is enabled by phone length, disabled
 * while a request runs, and kept disabled by a 60-second countdown after a code is sent.
 */
package com.pelralor.jxc.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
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
import com.pelralor.jxc.utils.UserAgreementUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_register.*

/**
 *  注册第一步，获取验证码
 *  1. 验证码的获取和验证
 */
class RegisterActivity : BaseActivity(), View.OnClickListener {
    // True only after the server reports the number as not yet registered. Any edit of the phone
    // field clears it, so a changed number is checked again. While it is true, a later tap on Next
    // skips verifyPhoneNum.
    private var mNumVerifySuccess = false
    // Set true when the server accepts the code and false when it rejects it.
    var mPhoneVerifySuccess = false

    //倒计时
    private var mTimer: CountDownTimerWeak? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // The button starts disabled because the phone field is empty.
        setSendMsgEnable(false)
        initListener()
        UserAgreementUtil.instance.setUserAgreement(this, this.vTvTextReg)//服务协议
    }

    private fun initListener() {
        tvBack.setOnClickListener(this)
        tvNext.setOnClickListener(this)
        tvSmsCode.setOnClickListener(this)//获取验证码
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mNumVerifySuccess = false
                val phone = s.toString()
                // Only the trimmed length is checked here, not the format. For example, 10 digits
                // disable the button and 11 enable it; isPhoneNumOK is applied only on Next.
                if (phone.trim().length < 11) {
                    setSendMsgEnable(false)
                } else {
                    setSendMsgEnable(true)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBack -> {
                finish()
            }
            R.id.tvNext -> {
                // The checks run in this order: agreement box, phone format, non-empty code, and
                // only then a network call.
                if (vCbDisclaimer.isChecked) {
                    val phoneNum = etPhone.text.toString()
                    if (isPhoneNumOK(phoneNum.trim())) {
                        val valCode = etValCode.text.toString()
                        if (isEEmpty(valCode.trim())) {
                            ToastUtils.showToast("请输入验证码")
                        } else {
                            if (mNumVerifySuccess) {//已验证手机号，直接核对验证码
                                verifyMessageCode()
                            } else {//先核对手机号是否已注册
                                verifyPhoneNum()
                            }
                        }
                    }
                } else {
                    ToastUtils.showToast("请您先阅读并同意《服务条款》和《隐私政策》")
                }
            }
            R.id.tvSmsCode -> {
                //获取验证码
                getMessageCode()
            }
        }
    }

    /**
     * 校验手机号是否已经注册
     */
    private fun verifyPhoneNum() {
        NetWorkUtil.instance.initRetrofit(false)
            .verifyPhoneNumber(
                NetWorkConfig.API_VERSION_V1,
                etPhone.text.toString().trim()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<VerifyPhoneNumber?>(this@RegisterActivity) {
                override fun onSuccess(
                    code: Int,
                    message: String,
                    response: VerifyPhoneNumber?
                ) {
                    val data = response!!.mobile
                    LogUtils.d(
                        "Compared mNumVerifySuccess:$mNumVerifySuccess and data.presence:${data.presence}"
                    )
                    // A presence of true means the number already has an account, so the flow
                    // stops with a prompt to log in. A presence of false caches the result and
                    // chains straight into the code check.
                    when (data.presence) {
                        true -> {
                            mNumVerifySuccess = false
                            ToastUtils.showToast("该手机号已注册，请直接登录")
                        }
                        false -> {
                            mNumVerifySuccess = true
                            verifyMessageCode()
                        }
                    }
                }

                override fun onError(code: Int, message: String) {
                    ToastUtils.showToast(message)
                }

                // The subscription is handed to BaseActivity's disposable list.
                override fun onStart(d: Disposable) {
                    showProgress()
                    addDisposableList(d)
                }

                // When the code check is chained, the progress dialog stays up. verifyMessageCode
                // then shows it again and dismisses it in its own onFinish.
                override fun onFinish() {
                    if (!mNumVerifySuccess) dismissProgress()
                }
            })
    }

    /**
     * 验证码校验
     */
    private fun verifyMessageCode() {
        // The phone number is captured before the request. The extra passed to the next screen is
        // therefore the number that was sent for checking, even if the field is edited while the
        // request runs.
        val phoneNum = etPhone.text.toString().trim()
        val valCode = etValCode.text.toString().trim()
        NetWorkUtil.instance.initRetrofit(false)
            .verifyMessageCode(
                NetWorkConfig.API_VERSION_V1,
                phoneNum,
                valCode
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<String?>(this@RegisterActivity) {
                override fun onSuccess(code: Int, message: String, response: String?) {
                    mPhoneVerifySuccess = true
                    //跳转到下一步
                    val intent = Intent(this@RegisterActivity, RegisterInfoCommitActivity::class.java)
                    // RegisterInfoCommitActivity reads the phone number under
                    // Constant.EXTRA_USER_PHONE.
                    intent.putExtra(Constant.EXTRA_USER_PHONE, phoneNum)
                    startActivity(intent)
                }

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

    /**
     * 获取验证码
     */
    private fun getMessageCode() {
        val phoneNum = etPhone.text.toString().trim()
        NetWorkUtil.instance.initRetrofit(false)
            .getMessageCode(
                NetWorkConfig.API_VERSION_V1,
                phoneNum
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<String?>(this@RegisterActivity) {
                // After a successful send, the button stays disabled (from onStart) and the
                // countdown takes over its label.
                override fun onSuccess(code: Int, message: String, response: String?) {
                    ToastUtils.showToast("验证码正在赶来的路上...")
                    countDownTimerStart()
                }

                // The button was disabled in onStart to block repeat sends. It is re-enabled here
                // so the user can retry after a failure.
                override fun onError(code: Int, message: String) {
                    ToastUtils.showToast(message)
                    setSendMsgEnable(true)
                }

                override fun onStart(d: Disposable) {
                    showProgress()
                    addDisposableList(d)
                    setSendMsgEnable(false)
                }

                override fun onFinish() {
                    dismissProgress()
                }
            })
    }

    /**
     * 设置验证码获取按钮的有效性
     */
    private fun setSendMsgEnable(enable: Boolean) {
        // The colour and the enabled state change together, so a greyed button cannot be tapped.
        when (enable) {
            true -> {
                tvSmsCode.setTextColor(resources.getColor(R.color.color_1db0f1))
                tvSmsCode.isEnabled = true
            }
            false -> {
                tvSmsCode.setTextColor(resources.getColor(R.color.color_6b))
                tvSmsCode.isEnabled = false
            }
        }
    }

    /**
     * 倒计时
     */
    private fun countDownSchedule() {
        // The timer runs for 60000 ms with a tick every 1000 ms. The label shows whole seconds
        // from integer division, so 45999 ms remaining reads as 45.
        mTimer = CountDownTimerWeak(60000, 1000, tvSmsCode, object :
            CountDownTimerWeak.OnCountDownTimerWeakCallBack {
            override fun onTickWeak(millisUntilFinished: Long) {
                tvSmsCode.text = "${(millisUntilFinished / 1000)}秒后可重发"
            }

            // The label is restored and the button re-enabled only if the phone field still holds
            // at least 11 characters. This uses the untrimmed length, unlike the text watcher.
            override fun onFinish() {
                tvSmsCode.setText(R.string.set_code)
                setSendMsgEnable(etPhone.text.length >= 11)
                mTimer?.mCancel = true
            }
        })
    }

    private fun countDownTimerReset() {
        mTimer?.onFinish()
        if (mTimer != null)
            mTimer = null
    }

    private fun countDownTimerStart() {
        // The old timer is cancelled and dropped before a new one is built.
        mTimer?.cancel()
        if (mTimer != null) mTimer = null
        countDownSchedule()
        // The non-null assertion holds because countDownSchedule has just assigned mTimer.
        mTimer!!.start()
    }
}
