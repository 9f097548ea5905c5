/*
 * Runs the login screen: onCreate wires text watchers and click handlers, checks the phone number
 * and password, then sends a login request through Retrofit and RxJava. On success it stores the
 * returned uid and token in NetWorkConfig and AppConfig and opens MainActivity. The experience
 * button instead fetches a share URL and opens MainActivity in experience mode without logging in.
 * Both requests show a progress dialog in onStart and register their Disposable, so onBackPressed
 * can hide the dialog and cancel pending work instead of leaving the screen.
 */
package com.pelralor.jxc.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View

import com.adorkable.iosdialog.ActionSheetDialog
import com.pelralor.jxc.MainActivity
import com.pelralor.jxc.R
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.clickWithTrigger
import com.pelralor.jxc.base.isPasswordOK
import com.pelralor.jxc.base.isPhoneNumOK
import com.pelralor.jxc.base.AppConfig
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.UserInfo
import com.pelralor.jxc.network.BaseSubscriber
import com.pelralor.jxc.network.NetStateMonitor
import com.pelralor.jxc.network.NetWorkConfig
import com.pelralor.jxc.network.NetWorkUtil
import com.pelralor.jxc.utils.GeTuiUtil
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.SPUtils
import com.pelralor.jxc.utils.ToastUtils
import com.pelralor.jxc.utils.UserAgreementUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Limits the password field to 16 characters; the filter drops any extra typed or pasted
        // input.
        etPassword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))
        etUsername.addTextChangedListener(object : TextWatcher {
            // Length of the username before each edit, compared in onTextChanged to detect a
            // change in length.
            private var oldLength: Int = 0
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is visible only while the username has text.
                if (s!!.isEmpty()) {
                    imgClearUsername.visibility = View.GONE
                } else {
                    imgClearUsername.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                oldLength = s!!.length
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only a change in length clears the password. Replacing an 11-digit number with
                // another 11-digit number in one paste leaves the password in place.
                if (oldLength != s!!.length) {
                    etPassword.text.clear()
                }
            }
        })

        // Does nothing unless Constant.DEBUG is true.
        imgLogo.clickWithTrigger {
            if (Constant.DEBUG) {
                initAppApi()
            }
        }

        imgClearUsername.clickWithTrigger {
            etUsername.setText("")
        }

        tvForget.clickWithTrigger {
            val i = Intent(this@LoginActivity, ForgetPwdActivity::class.java)
            // Hands the trimmed username to ForgetPwdActivity under Constant.EXTRA_USER_PHONE.
            i.putExtra(Constant.EXTRA_USER_PHONE, etUsername.text.toString().trim())
            startActivity(i)
        }

        tvLogin.clickWithTrigger {
            // The checks run in a fixed order: agreement checkbox, then network, then field rules.
            // Each failing check returns before any request is built.
            if (!vCbDisclaimer.isChecked) {
                ToastUtils.showToast("请您先阅读并同意《服务条款》和《隐私政策》")
                return@clickWithTrigger
            }

            // If mAKApplication is null, the comparison is false and login goes ahead.
            if (mAKApplication?.mNetState == (NetStateMonitor.NetState.NETWORK_NO)) {
                ToastUtils.showToast("无网络连接")
                return@clickWithTrigger
            }

            //账号密码规则校验
            val username = etUsername.text.toString().trim()
            val password = etPassword.text.toString().trim()
            // Both values are trimmed first, so leading or trailing spaces are not judged by
            // isPhoneNumOK or isPasswordOK. A failed check sends nothing.
            if (!username.isPhoneNumOK() || !password.isPasswordOK(false)) {
                return@clickWithTrigger
            }

            // The same client id is sent in the request and later saved with saveGtPushCid on
            // success.
            val client_id = GeTuiUtil.getInstance().getPushClientId(this@LoginActivity)
            val requestMap = hashMapOf(
                Pair("mobile", username),
                Pair("password", password),
                Pair("client_id", client_id),
                Pair("device", "android")
            )
            //共业务api对象
            val service = NetWorkUtil.instance
                    .initRetrofit(false)
            //登录api
            val getTokenLogin = service.getTokenLogin(NetWorkConfig.API_VERSION_V1, requestMap)

            // The request runs on the io scheduler, and callbacks arrive on the main thread
            // because they touch views and start activities.
            getTokenLogin.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseSubscriber<UserInfo>(this@LoginActivity) {
                        override fun onSuccess(code: Int, message: String, response: UserInfo?) {
                            /**
                             * 登录成功
                             */
                            NetWorkConfig.UID = response?.user!!.uid!!
                            // This relies on the response holding a user with non-null uid and
                            // token; a missing one throws at the !! operators. The global values
                            // are set before they are persisted.
                            NetWorkConfig.AUTHENTICATION_TOKEN = response.user!!.token!!
                            LogUtils.d("Login success! Uid is ${NetWorkConfig.UID}")

                            //存储用户信息uid + token
                            AppConfig.saveUserAccountInfo(username, NetWorkConfig.AUTHENTICATION_TOKEN, NetWorkConfig.UID)
                            //存储个推cid
                            AppConfig.saveGtPushCid(client_id)
                            //打开个推推送开关
                            GeTuiUtil.getInstance().pushSwitch(applicationContext, true)
                            //跳转到主页
                            val i = Intent(this@LoginActivity, MainActivity::class.java)
                            i.putExtra(Constant.EXTRA_USER_TYPE, Constant.EXTRA_USER_TYPE_LOGIN)
                            startActivity(i)
                            // Finishing removes the login screen, so Back from MainActivity does
                            // not return here after a login.
                            finish()
                        }

                        override fun onError(code: Int, message: String) {
                            ToastUtils.showToast(message)
                        }

                        // Shows the progress dialog and registers the Disposable, which lets
                        // onBackPressed cancel this request.
                        override fun onStart(d: Disposable) {
                            showProgress()
                            addDisposableList(d)
                        }

                        // Hides the dialog that onStart showed.
                        override fun onFinish() {
                            dismissProgress()
                        }
                    })
        }

        tvExperience.clickWithTrigger {
            getShareUrl()
        }

        //注册
        tvRegister.clickWithTrigger {
            startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
        }

        //是否同意二次确认用户协议页面
        if (SPUtils.loadBool("KEY_IS_CONSENT_AGREEMENT_FIRST", false)) {
            vCbDisclaimer.isChecked = true
        }
        //设置用户协议和隐私政策页面文字
        UserAgreementUtil.instance.setUserAgreement(this, vTvText)

    }

    // Each sheet item saves one environment name through AppConfig.saveUserAccountType and
    // confirms it with a toast. Cancelling or tapping outside saves nothing.
    private fun initAppApi() {
        ActionSheetDialog(this@LoginActivity)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("切换到dev环境", ActionSheetDialog.SheetItemColor.Blue,
                        ActionSheetDialog.OnSheetItemClickListener {
                            AppConfig.saveUserAccountType("dev")
                            ToastUtils.showToast("切换dev环境成功，当前已处于dev环境")
                        })
                .addSheetItem("切换到test环境", ActionSheetDialog.SheetItemColor.Blue,
                        ActionSheetDialog.OnSheetItemClickListener {
                            AppConfig.saveUserAccountType("test")
                            ToastUtils.showToast("切换test环境成功，当前已处于test环境")
                        })
                .addSheetItem("切换到staging环境", ActionSheetDialog.SheetItemColor.Blue,
                        ActionSheetDialog.OnSheetItemClickListener {
                            AppConfig.saveUserAccountType("staging")
                            ToastUtils.showToast("切换staging环境成功，当前已处于staging环境")
                        })
                .addSheetItem("切换到production环境", ActionSheetDialog.SheetItemColor.Blue,
                        ActionSheetDialog.OnSheetItemClickListener {
                            AppConfig.saveUserAccountType("production")
                            ToastUtils.showToast("切换production环境成功，当前已处于production环境")
                        }).setCancelColor(ActionSheetDialog.SheetItemColor.Red).show()
    }

    // Fetches the share URL and opens MainActivity in experience mode, using the same progress and
    // disposal handling as login.
    private fun getShareUrl() {
        //共业务api对象
        val service = NetWorkUtil.instance
                .initRetrofit(false)
        //获取分享页面url
        val getShareUrl = service.getShareUrl(NetWorkConfig.API_VERSION_V1)

        getShareUrl.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<String>(this@LoginActivity) {
                    override fun onSuccess(code: Int, message: String, response: String?) {

                        /**
                         * 体验跳转到主页 并访问主页
                         */
                        val i = Intent(this@LoginActivity, MainActivity::class.java)
                        i.putExtra(Constant.EXTRA_USER_TYPE, Constant.EXTRA_USER_TYPE_EXPERIENCE)
                        // The response is passed as it arrives, even if null.
                        i.putExtra(Constant.EXTRA_USER_TYPE_EXPERIENCE_URL, response)
                        // The login screen is not finished here, so Back from the experience
                        // session returns to it.
                        startActivity(i)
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

    // While a request's progress dialog is showing, Back hides it and cancels every registered
    // Disposable instead of closing the activity. A second Back then leaves the screen.
    override fun onBackPressed() {
        if (progressIsShowing()) {
            dismissProgress()
            cancelDisposableList()
        } else {
            super.onBackPressed()
        }
    }
}
