/*
 * Shows a random splash line, then either asks for agreement consent or goes straight to the
 * startup sequence. Startup zips a permission request with a two-second timer, so the next screen
 * opens only once both have emitted, whichever is later. When the zip fires, it starts the push
 * SDK and routes to login if the saved token or UID is empty. Otherwise it copies them into
 * HttpConstant and NetWorkConfig and opens the main screen. A permanent denial can send the user
 * to system settings, and settingEmitter lets onActivityResult retry the request against the same
 * pending zip.
 */
package com.pelralor.jxc.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.igexin.sdk.PushManager
import com.pelralor.jxc.AKApplication
import com.pelralor.jxc.MainActivity
import com.pelralor.jxc.R
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.getui.GTPushIntentService
import com.pelralor.jxc.getui.GTPushService
import com.pelralor.jxc.http.HttpConstant
import com.pelralor.jxc.network.NetWorkConfig
import com.pelralor.jxc.ui.login.LoginActivity
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.SPUtils
import com.pelralor.jxc.utils.ToastUtils
import com.pelralor.jxc.utils.UserAgreementUtil
import com.pelralor.jxc.views.dialog.CustomAlertDialog
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.BiFunction

import java.util.Random
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {
    private var isLogin: Boolean = false
    private var agreementDialog: CustomAlertDialog? = null
    /**
     * Holds the permission emitter from the moment the settings button is pressed until
     * onActivityResult. It stays null before that, so a result for the request code arriving
     * earlier triggers nothing.
     */
    private var settingEmitter: ObservableEmitter<String>? = null

    /**
     * Alias for the activity, used inside anonymous listeners and lambdas where this would refer
     * to the listener object.
     */
    val mContext: SplashActivity = this

    @SuppressLint("StringFormatInvalid")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val splashStr = resources.getStringArray(R.array.splash)
        // nextInt(17) yields 0 to 16, so R.array.splash needs at least 17 entries or the next
        // index lookup throws, and entries past index 16 are never shown.
        val position = Random().nextInt(17)
        val view = findViewById<TextView>(R.id.textView_splash)
        view.text = splashStr[position]

        // startSplash is reached either here or later from the confirm button, so the permission
        // and push flow always waits for consent when the dialog is needed.
        if (UserAgreementUtil.instance.isShowAgreementDialog(this)) {
            showAgreementDialog()
        } else {
            startSplash()
        }
    }

    /**
     * The first run (or a newer agreement) asks for consent before any SDK starts; refusing
     * closes the app.
     */
    private fun showAgreementDialog() {
        val dialog = CustomAlertDialog.create(this)
                .setTitle("服务条款和隐私政策")
                .setOnConfirmClickListener("同意", object : CustomAlertDialog.onConfirmClickListener {
                    override fun onClick(confirmClick: View) {
                        // Saves the current agreement version under the consent key and sets the
                        // first-consent flag. initSDK runs only after these are stored and before
                        // startSplash begins requesting permissions.
                        SPUtils.saveInteger(Constant.KEY_IS_CONSENT_AGREEMENT, UserAgreementUtil.instance.getNewVersion(mContext))
                        SPUtils.saveBool("KEY_IS_CONSENT_AGREEMENT_FIRST", true)
                        (application as AKApplication).initSDK()
                        agreementDialog?.dismiss()
                        startSplash()
                    }
                })
                .setOnCancelClickListener("不同意", object : CustomAlertDialog.onCancelClickListener {
                    override fun onClick(cancelClick: View) {
                        agreementDialog?.dismiss()
                        // Refusing finishes the activity without initializing any SDK or
                        // requesting permissions.
                        finish()
                    }
                })
                .build()
        // Back presses cannot dismiss the dialog, so the user must pick one of the two buttons.
        dialog.setCancelable(false)
        // The click listeners dismiss through this field, which is assigned here before any click
        // can occur.
        agreementDialog = dialog.shown()
        UserAgreementUtil.instance.setUserAgreement(this, dialog.findViewById(R.id.tv_message))
    }

    private fun startSplash() {
        /**
         * 动态获取权限,先获取权限,
         */
        val obsPermissions1 = Observable.create(ObservableOnSubscribe<String> { e ->
            if (!e.isDisposed) {
                // This source emits only from the onGranted callback in getPermissions. If
                // permissions are never granted, the zip never fires and the splash stays up until
                // finish() is called elsewhere.
                getPermissions(e)
            }
        })

        // Emits a single value after two seconds on RxJava's computation scheduler.
        val obsWaitTwoSec = Observable.timer(2, TimeUnit.SECONDS) //发送时机是在2秒后

        // zip pairs the first item from each source and ignores the combiner's result. For
        // example, a grant at 0.5 s navigates at 2 s, while a grant at 5 s navigates at 5 s. The
        // block runs on the thread of whichever source emits last.
        addDisposableList(Observable.zip(obsPermissions1, obsWaitTwoSec, BiFunction<Any, Any, Any> { t1, t2 -> }).subscribe {
            LogUtils.e("init GTPush")
            // Push initialization happens only on this path, so it is skipped whenever the user
            // leaves through a refusal.
            userPush();
            LogUtils.e("intent ready start")

            /**
             * 跳转 LoginActivity 或 MainActivity
             */
            if (TextUtils.isEmpty(SPUtils.loadString(Constant.KEY_LOGIN_USER_TOKEN)) || TextUtils.isEmpty(SPUtils.loadString(Constant.KEY_LOGIN_USER_UID))) {
                val intent = Intent()
                intent.setClass(mContext, LoginActivity::class.java)
                startActivity(intent)
                //销毁当前Activity
                finish()
            } else {
                //如果TOKEN 与 UID 不为空 直接跳转到主程序
                HttpConstant.resetRequestApiType()
                HttpConstant.UID = SPUtils.loadString(Constant.KEY_LOGIN_USER_UID)
                HttpConstant.AUTHENTICATION_TOKEN = SPUtils.loadString(Constant.KEY_LOGIN_USER_TOKEN)
                // NetWorkConfig copies from HttpConstant after HttpConstant is set, so both hold
                // the same UID and token.
                NetWorkConfig.UID = HttpConstant.UID
                NetWorkConfig.AUTHENTICATION_TOKEN = HttpConstant.AUTHENTICATION_TOKEN
                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                intent.putExtra(Constant.EXTRA_USER_TYPE, Constant.EXTRA_USER_TYPE_LOGIN)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Requests eight runtime permissions and reports to e only on a full grant. On denial it
     * either offers system settings or finishes the activity. It is called from startSplash and
     * again from onActivityResult with the saved emitter.
     */
    internal fun getPermissions(e: ObservableEmitter<String>) {
        //动态申请权限
        AndPermission.with(mContext)
                .runtime()
                .permission(
                        Permission.ACCESS_COARSE_LOCATION,
                        Permission.ACCESS_FINE_LOCATION,
                        Permission.RECORD_AUDIO,
                        Permission.READ_PHONE_STATE,
                        Permission.CALL_PHONE,
                        Permission.READ_EXTERNAL_STORAGE,
                        Permission.WRITE_EXTERNAL_STORAGE,
                        Permission.CAMERA
                )
                .rationale(Rationale<List<String>> { context, permissions, executor ->
                    // 权限拒绝后弹出对话框可以给用户解释用。
                    val permissionNames = Permission.transformText(context, permissions)
                    // Joins the display names of the requested permissions with newlines into the
                    // rationale text.
                    val message = context.getString(R.string.message_permission_rationale, TextUtils.join("\n", permissionNames))

                    AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setTitle(R.string.title_dialog)
                            .setMessage(message)
                            .setPositiveButton(R.string.resume) { dialog, which -> executor.execute() }
                            .setNegativeButton(R.string.cancel) { dialog, which -> executor.cancel() }
                            .show()
                })
                .onGranted {
                    LogUtils.e("onGranted")
                    // onComplete follows onNext; zip uses only this first item.
                    e.onNext("success")
                    e.onComplete()
                }
                .onDenied { permissions ->
                    ToastUtils.showToast(R.string.failure)

                    // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                    if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                        // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否去设置中授权。
                        val permissionNames = Permission.transformText(mContext, permissions)
                        // Joins the permanently denied permission names with newlines into the
                        // message shown in the settings prompt.
                        val message = mContext.getString(R.string.message_permission_always_failed, TextUtils.join("\n", permissionNames))

                        AlertDialog.Builder(mContext)
                                .setCancelable(false)
                                .setTitle(R.string.title_dialog)
                                .setMessage(message)
                                .setPositiveButton(R.string.setting) { dialog, which ->
                                    // Returning from system settings (onActivityResult)
                                    // re-runs the whole request with the same emitter, so a
                                    // grant made there still completes the zip.
                                    settingEmitter = e
                                    // Starts with REQUEST_PERMISSIONS_CODE, so returning from
                                    // settings lands in onActivityResult below.
                                    AndPermission.with(mContext)
                                            .runtime()
                                            .setting()
                                            .start(Constant.REQUEST_PERMISSIONS_CODE)
                                }
                                .setNegativeButton(R.string.cancel) { dialog, which ->
                                    // 用户取消：关闭页面
                                    finish()
                                }
                                .show()
                    } else {
                        // A denial without "don't ask again" closes the splash after the toast,
                        // and no retry follows.
                        finish()
                    }
                }
                .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The retry ignores resultCode, so any return with this code re-runs the request. If
        // permissions are still denied, the settings dialog can appear again.
        if (requestCode == Constant.REQUEST_PERMISSIONS_CODE) settingEmitter?.let { getPermissions(it) }
    }

    private fun userPush() {
        // Both calls pass the application context, so the push SDK is not tied to this activity,
        // which finishes right after navigation.
        PushManager.getInstance().initialize(this.applicationContext, GTPushService::class.java)
        PushManager.getInstance().registerPushIntentService(this.applicationContext, GTPushIntentService::class.java)
    }
}
