/*
 * Settings screen where each row opens another screen, starts a QR scan or opens a share sheet,
 * the cache size is shown, and the exit button signs the user out. Sharing first gets a share URL
 * from the server and keeps it in mShareData. It then inflates the share layout once into the
 * UIBottomPopupView with id popBottom and shows it. The option listeners keep the URL given on
 * that first inflation. getUMWeb builds one UMWeb that every platform share reuses, and a back
 * press closes an open popup before leaving the screen.
 */
package com.pelralor.jxc.ui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.ClipboardManager
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.solrilio.UIBottomPopupView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.pelralor.jxc.R
import com.pelralor.jxc.ShareResultListener
import com.pelralor.jxc.base.AppConfig
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.clickWithTrigger
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.SignOutAppBody
import com.pelralor.jxc.network.BaseSubscriber
import com.pelralor.jxc.network.NetWorkConfig
import com.pelralor.jxc.network.NetWorkUtil
import com.pelralor.jxc.ui.ScanQRActivity
import com.pelralor.jxc.ui.login.LoginActivity
import com.pelralor.jxc.utils.FileUtils
import com.pelralor.jxc.utils.GeTuiUtil
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.SPUtils
import com.pelralor.jxc.utils.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {
    // Share URL from the server; while null or empty, each share tap requests it again, otherwise
    // the cached value is used with no request.
    private var mShareData: String? = null
    // Inflated share layout; non-null means it is already attached to popBottom and its click
    // listeners are set.
    private var mPopView: View? = null
    // Lazily built by getUMWeb and then returned unchanged for every later share.
    private var umWebShare: UMWeb? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initListener()
        // The cache size is read once when the screen is created and is not refreshed while it
        // stays open.
        alvCache.setInfoStr(FileUtils.getTotalCacheSize(this))
    }

    private fun initListener() {
        imgBack.clickWithTrigger { finish() }

        alvPush.clickWithTrigger { startActivity(Intent(this, ConfigPushActivity::class.java)) }

        alvGesture.clickWithTrigger { startActivity(Intent(this, SetGesturePwdActivity::class.java)) }

        alvScanQR.clickWithTrigger {
            // The scan result comes back through onActivityResult under SCAN_REQUEST_CODE.
            startActivityForResult(Intent(this, ScanQRActivity::class.java),
                    Constant.SCAN_REQUEST_CODE)
        }

        alvAbout.clickWithTrigger {
            startActivity(Intent(this, AboutUsActivity::class.java))
        }

        alvShare.clickWithTrigger { getShareUrl() }

        tvExit.clickWithTrigger {
            // The sign-out body carries the id stored under KEY_LOGIN_GT_ID.
            val signOutAppBody = SignOutAppBody(SPUtils.loadString(Constant.KEY_LOGIN_GT_ID))
            // The Authorization header has the form "Token token=<token>,uid=<uid>", built from
            // stored values. The request is not awaited: success is ignored, errors are only
            // logged, and the logout below runs at once.
            NetWorkUtil.instance
                    .addHeaders(
                            hashMapOf(Pair
                            ("Authorization", "Token token=${
                            SPUtils.loadString
                            (Constant.KEY_LOGIN_USER_TOKEN)},uid=${SPUtils.loadString(Constant
                                    .KEY_LOGIN_USER_UID)}")))
                    .initRetrofit(true)
                    .signOutApp(NetWorkConfig.API_VERSION_V1, signOutAppBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, { LogUtils.e(it.message) })
            // CLEAR_TASK together with NEW_TASK empties the task, so the login screen becomes its
            // only activity and back cannot return here.
            val intent = Intent(this@SettingActivity, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Account info is removed only after the sign-out request has already read the token
            // and uid into its header.
            AppConfig.removeUserAccountInfo()
            GeTuiUtil.getInstance().pushSwitch(this@SettingActivity.applicationContext, false)
            startActivity(intent)
            finish()
        }
    }

    private fun getShareUrl() {
        // Only an empty cache triggers the request; a null or empty response leaves it empty, so
        // the next tap requests again.
        if (TextUtils.isEmpty(mShareData)) {
            NetWorkUtil.instance
                    .initRetrofit(false)
                    .getShareUrl(NetWorkConfig.API_VERSION_V1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseSubscriber<String>(this@SettingActivity) {
                        // Shows the progress dialog and hands the subscription to
                        // addDisposableList.
                        override fun onStart(d: Disposable) {
                            showProgress()
                            addDisposableList(d)
                        }

                        override fun onFinish() {
                            dismissProgress()
                        }

                        // Caches the URL so later taps skip the request, then shows the popup.
                        override fun onSuccess(code: Int, message: String, response: String?) {
                            mShareData = response
                            initPopWindow(mShareData)
                        }

                        // On error only a toast appears; mShareData is unchanged, so the next tap
                        // retries.
                        override fun onError(code: Int, message: String) {
                            ToastUtils.showToast(message)
                        }

                    })
        } else {
            initPopWindow(mShareData)
        }
    }


    fun initPopWindow(url: String?) {
        // Inflation and listener setup run only on the first call; later calls just show the
        // popup, so a different url passed later has no effect on the listeners.
        if (mPopView == null) {
            mPopView = layoutInflater.inflate(R.layout.popwindow_share_layout, null)
            val uiBottomPopupView = findViewById<UIBottomPopupView>(R.id.popBottom)
            uiBottomPopupView.setContentView(mPopView)
            initPopClick(url)
        }
        switchMoreWindow(true)
    }


    private fun initPopClick(url: String?) {
        // Every option hides the popup first, then does its own action.
        mPopView!!.findViewById<TextView>(R.id.tvCancel).clickWithTrigger {
            switchMoreWindow(false)
        }

        // getUMWeb returns the same object for WeChat, Moments and QQ, so all three share
        // identical content.
        mPopView!!.findViewById<LinearLayout>(R.id.llShareWx).clickWithTrigger {
            switchMoreWindow(false)
            ShareAction(this@SettingActivity)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(getUMWeb(url))
                    .setCallback(ShareResultListener())
                    .share()
        }
        mPopView!!.findViewById<LinearLayout>(R.id.llSharePyq).clickWithTrigger {
            switchMoreWindow(false)
            ShareAction(this@SettingActivity)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(getUMWeb(url))
                    .setCallback(ShareResultListener())
                    .share()
        }

        mPopView!!.findViewById<LinearLayout>(R.id.llShareQq).clickWithTrigger {
            switchMoreWindow(false)
            ShareAction(this@SettingActivity).setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.QQ)
                    .withMedia(getUMWeb(url))
                    .setCallback(ShareResultListener())
                    .share()
        }
        mPopView!!.findViewById<LinearLayout>(R.id.llShareUrl).clickWithTrigger {
            switchMoreWindow(false)
            // This is the legacy text ClipboardManager; setting text copies the URL as plain text,
            // then a toast confirms the copy.
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.text = url
            ToastUtils.showToast("链接已复制到粘贴板")
        }
    }

    // true shows popBottom and false hides it; the view is looked up again on each call.
    private fun switchMoreWindow(boolean: Boolean) {
        if (boolean) {
            val uiBottomPopupView = findViewById<UIBottomPopupView>(R.id.popBottom)
            uiBottomPopupView.show()
        } else {
            val uiBottomPopupView = findViewById<UIBottomPopupView>(R.id.popBottom)
            uiBottomPopupView.hide()
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful scan is handled, and its text is only logged; cancelled scans are
        // ignored.
        if (requestCode == Constant.SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            LogUtils.d(data?.getStringExtra(Constant.SCAN_RESULT_NAME))
        }

    }

    // The share object is built once and reused for later shares
    private fun getUMWeb(url: String? = NetWorkConfig.experience_url, title: String? = "爱客进销存",
                         description: String? = "一款高效的库存管理应用"):
            UMWeb {
        // The arguments matter only on the first call. For example, if the first share passes URL
        // A, every later call returns the object for A whatever url, title or description it is
        // given.
        if (umWebShare == null) {
            val thumb = UMImage(this, R.mipmap.icon)
            umWebShare = UMWeb(url)
            umWebShare?.setTitle(title)
            umWebShare?.description = description
            umWebShare?.setThumb(thumb)
        }
        return umWebShare!!
    }

    override fun onBackPressed() {
        val uiBottomPopupView = findViewById<UIBottomPopupView>(R.id.popBottom)
        // A first back press only closes an open share popup; the next one leaves the screen.
        if (uiBottomPopupView.isShow()) {
            switchMoreWindow(false)
        } else {
            super.onBackPressed()
        }
    }
}
