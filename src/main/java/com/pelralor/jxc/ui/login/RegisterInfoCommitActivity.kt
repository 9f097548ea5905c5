/*
 * Collects a company name, real name, optional email and password for the phone number passed in
 * by the previous screen, validates them, and posts them with the push client id to create an
 * account. onCreate reads the phone extra and wires listeners only when it is non-empty. The
 * register button then runs verifyUserInput and then createUser. On success the returned uid and
 * token go into NetWorkConfig and AppConfig, push is switched on, and MainActivity is started
 * after a delay. The enabled state of tvTitleLeftText marks that navigation is under way, and
 * onBackPressed reads it.
 */
package com.pelralor.jxc.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.pelralor.jxc.MainActivity
import com.pelralor.jxc.R
import com.pelralor.jxc.base.AppConfig
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.checkEmail
import com.pelralor.jxc.base.clickWithTrigger
import com.pelralor.jxc.base.isEEmpty
import com.pelralor.jxc.base.isPasswordOK
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.UserInfo
import com.pelralor.jxc.network.BaseSubscriber
import com.pelralor.jxc.network.NetStateMonitor
import com.pelralor.jxc.network.NetWorkConfig
import com.pelralor.jxc.network.NetWorkUtil
import com.pelralor.jxc.utils.GeTuiUtil
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_register_info_commit.*
import java.util.concurrent.TimeUnit

/**
 * 用户注册，信息填写
 */
class RegisterInfoCommitActivity : BaseActivity(), View.OnClickListener {

    /**
     * True while the password is shown in plain text; onClick flips it after each toggle, so the
     * first tap from false reveals the password and the second masks it again.
     */
    private var mIsShowPsd = false
    private var mPhoneNum: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_info_commit)

        initView()
        // If this phone value is empty, initListener is skipped, so neither the register button
        // nor the title back controls respond and only the system back key works.
        mPhoneNum = intent.getStringExtra(Constant.EXTRA_USER_PHONE).toString()
        if (isEEmpty(mPhoneNum)) {
            ToastUtils.showToast("用户手机号码获取失败")
        } else {
            initListener()

        }

    }


    private fun initView() {
        imgTitleLeftIcon.setImageDrawable(resources.getDrawable(R.drawable.actionbar_home))
        tvTitleLeftText.text = "返回"
        tvTitleCenterText.text = "填写信息"
        rlTitleRight.visibility = View.GONE

    }

    private fun initListener() {

        // Caps input length at 30 characters for the company and real name and 16 for the
        // password; assigning filters replaces any filters set on these fields by the layout.
        etCompanyName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        etNameReal.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        etPassword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))

        imgTitleLeftIcon.setOnClickListener(this)
        tvTitleLeftText.setOnClickListener(this)

        rlPwdShow.setOnClickListener(this)
        imgPassword.setOnClickListener(this)
        // The phone number is checked again before validation, and createUser runs only when every
        // field rule in verifyUserInput passes.
        btnRegisterOk.clickWithTrigger {
            if (isEEmpty(mPhoneNum)) {
                ToastUtils.showToast("用户手机号码获取失败")
            } else {
                if (verifyUserInput()) {
                    createUser()
                }
            }

        }

    }


    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.imgTitleLeftIcon, R.id.tvTitleLeftText -> finish()
            // Chooses the icon and transformation from the state before the tap, then inverts
            // mIsShowPsd so the next tap does the opposite.
            R.id.rlPwdShow, R.id.imgPassword -> {
                if (mIsShowPsd) {
                    imgPassword.setBackgroundResource(R.drawable.hide_pwd)//隐藏密码
                    etPassword.transformationMethod =
                            PasswordTransformationMethod.getInstance() //设置显示的输入框密码不可见，*隐藏
                } else {
                    imgPassword.setBackgroundResource(R.drawable.show_pwd)//显示密码
                    etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    //设置显示的输入框密码可见 ，改为"默认"，显示原密码
                }
                mIsShowPsd = !mIsShowPsd

            }

        }
    }

    private fun createUser() {
        // Stops before building the request when the application reports no network; if
        // mAKApplication is null the comparison is false and the request goes ahead.
        if (mAKApplication?.mNetState == NetStateMonitor.NetState.NETWORK_NO) {
            ToastUtils.showToast("无网络连接")
            return
        }

        val context = this
        val gtCid = GeTuiUtil.getInstance().getPushClientId(context)//获取个推cId，用户注册时传递给服务端
        val params = hashMapOf<String, String>()
        params["mobile"] = mPhoneNum
        params["name"] = etCompanyName.text.toString().trim()
        params["user_name"] = etNameReal.text.toString().trim()
        params["password"] = etPassword.text.toString().trim()
        // The confirmation is filled with the same password because this screen has only one
        // password field.
        params["confirm_password"] = etPassword.text.toString().trim()
        params["client_id"] = gtCid
        params["device"] = "android"
        params["register_way"] = "ikjxc_app"

        NetWorkUtil.instance.initRetrofit(false)
                .createUserInfo(NetWorkConfig.API_VERSION_V1, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<UserInfo>(context) {
                    // Registering the disposable lets onBackPressed cancel the request through
                    // cancelDisposableList while the progress dialog is up.
                    override fun onStart(d: Disposable) {
                        showProgress()
                        addDisposableList(d)

                    }

                    override fun onSuccess(code: Int, message: String, response: UserInfo?) {
                        ToastUtils.showToast("注册成功")
                        val user = response?.user!!
                        // The uid and token are kept in NetWorkConfig for later requests and
                        // persisted together with the phone number through AppConfig.
                        NetWorkConfig.UID = user.uid!!
                        NetWorkConfig.AUTHENTICATION_TOKEN = user.token!!
                        LogUtils.d(NetWorkConfig.UID)

                        AppConfig.saveUserAccountInfo(mPhoneNum,
                                NetWorkConfig.AUTHENTICATION_TOKEN,
                                NetWorkConfig.UID)

                        //保存推送 Cid
                        AppConfig.saveGtPushCid(gtCid)
                        GeTuiUtil.getInstance().pushSwitch(applicationContext, true)

                        intentToMainAcDelay()
                    }

                    override fun onError(code: Int, message: String) {
                        ToastUtils.showToast(message)
                    }

                    override fun onFinish() {
                        dismissProgress()
                    }
                })
    }

    /**
     * Checks run in order and stop at the first failure with a toast. The email is optional: a
     * blank email passes, and a non-blank one must satisfy checkEmail. The last rule is left to
     * isPasswordOK, and no toast is shown here when it fails.
     */
    private fun verifyUserInput(): Boolean {
        if (isEEmpty(etCompanyName.text.toString().trim())) {
            ToastUtils.showToast("请输入公司名称")
            return false
        }

        if (isEEmpty(etNameReal.text.toString().trim())) {
            ToastUtils.showToast("请输入真实名称")
            return false
        }

        if (!isEEmpty(etEmail.text.toString().trim())
                && !checkEmail(etEmail.text.toString().trim())) {
            ToastUtils.showToast("请输入正确的邮箱")
            return false
        }

        if (isEEmpty(etPassword.text.toString().trim())) {
            ToastUtils.showToast("请输入密码")
            return false
        }
        if (!isPasswordOK(etPassword.text.toString().trim(), true)) {
            return false  //没通过密码验证规则
        }

        return true
    }

    /**
     * 延时结束本Activity，跳转到首页
     */
    private fun intentToMainAcDelay() {
        // After a 1500 ms timer, MainActivity is opened with the login user type and
        // FLAG_ACTIVITY_CLEAR_TOP, and this activity finishes. Disabling tvTitleLeftText on
        // subscribe is the signal that makes onBackPressed ignore the back key during the wait.
        Observable.timer(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                    ToastUtils.showToast("注册成功，正在前往首页...")
                    tvTitleLeftText.isEnabled = false //进行中屏蔽返回键
                }
                .subscribe {
                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtra(Constant.EXTRA_USER_TYPE, Constant.EXTRA_USER_TYPE_LOGIN)
                    //清除目标Activity之上的Activity
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                }
    }


    /**
     * While the progress dialog shows, back closes it and cancels the pending request instead of
     * leaving. After a successful registration, when tvTitleLeftText is disabled, back is only
     * logged. Otherwise the default back behaviour applies.
     */
    override fun onBackPressed() {
        if (progressIsShowing()) {
            dismissProgress()
            cancelDisposableList()
        } else {
            if (!tvTitleLeftText.isEnabled) {
                LogUtils.d("注册成功，屏蔽此事件")
            } else {
                super.onBackPressed()
            }
        }
    }


}
