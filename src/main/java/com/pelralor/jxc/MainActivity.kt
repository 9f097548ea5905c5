/*
 * Runs the app's H5 pages in one WebView and serves as the native side of a JavaScript bridge.
 * onResume registers a set of handler names, and each call from the page arrives in handler(),
 * which dispatches on that name. Requests that finish later (camera, scan, file chooser, upload,
 * Bluetooth print, recording) store their response callback in a field. The matching activity
 * result, upload listener, Bluetooth listener or EventBus subscriber reads that field to answer
 * the page. Title clicks, the back key, menu picks and playback end go the other way through
 * webview.callHandler.
 */
package com.pelralor.jxc

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.provider.Settings
import android.text.ClipboardManager
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.FileProvider

import com.adorkable.iosdialog.ActionSheetDialog
import com.solrilio.OnUploadFinishListener
import com.solrilio.UIBottomPopupView
import com.solrilio.UploadImageUtil
import com.solrilio.album.AlbumSelectInfo
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.tools.SdkVersionUtils
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.pelralor.jxc.AKApplication.Companion.gson
import com.pelralor.jxc.base.AppConfig
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.base.changeWindowAlpha
import com.pelralor.jxc.base.clickWithTrigger
import com.pelralor.jxc.base.isEEmpty
import com.pelralor.jxc.base.isSame
import com.pelralor.jxc.base.openThirdFileWithUrl
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.AlbumData
import com.pelralor.jxc.entity.AudioData
import com.pelralor.jxc.entity.BluetoothCallBack
import com.pelralor.jxc.entity.BluetoothNameCallBack
import com.pelralor.jxc.entity.BluetoothNameCallSelect
import com.pelralor.jxc.entity.BluetoothPrintData
import com.pelralor.jxc.entity.GTPushMessage
import com.pelralor.jxc.entity.Item
import com.pelralor.jxc.entity.OpenLinkData
import com.pelralor.jxc.entity.OpenWebViewData
import com.pelralor.jxc.entity.PhoneInfoData
import com.pelralor.jxc.entity.PreviewData
import com.pelralor.jxc.entity.PreviewFileData
import com.pelralor.jxc.entity.SPData
import com.pelralor.jxc.entity.SendScanCode
import com.pelralor.jxc.entity.SetLeftRight
import com.pelralor.jxc.entity.SetMenuData
import com.pelralor.jxc.entity.SetMenuPicData
import com.pelralor.jxc.entity.SetTitleData
import com.pelralor.jxc.entity.ShareData
import com.pelralor.jxc.entity.TimePickerData
import com.pelralor.jxc.entity.UploadFileModel
import com.pelralor.jxc.events.BluetoothEvent
import com.pelralor.jxc.events.UserPushEvent
import com.pelralor.jxc.network.NetStateMonitor
import com.pelralor.jxc.network.NetWorkConfig
import com.pelralor.jxc.printerUtil.BluetoothHandler
import com.pelralor.jxc.printerUtil.WorkService
import com.pelralor.jxc.ui.BluetoothSelectActivity
import com.pelralor.jxc.ui.DisclaimerActivity
import com.pelralor.jxc.ui.PreviewPhotosActivity
import com.pelralor.jxc.ui.ScanQRActivity
import com.pelralor.jxc.ui.setting.InputGesturePwdActivity
import com.pelralor.jxc.ui.setting.SettingActivity
import com.pelralor.jxc.utils.CommonUtils
import com.pelralor.jxc.utils.FileUtils
import com.pelralor.jxc.utils.GlideEngine
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.PermissionUtils
import com.pelralor.jxc.utils.SPUtils
import com.pelralor.jxc.utils.ToastUtils
import com.pelralor.jxc.utils.UploadUtils
import com.pelralor.jxc.views.AKShareBoard
import com.pelralor.jxc.views.AKWebView

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One object serves as the upload listener, all four BluetoothHandler listeners and the bridge
 * handler, so `this` can be passed wherever a listener is needed; onResume hands it to
 * mMainBluetoothHandler for all four roles.
 */
class MainActivity : BaseActivity(),
    OnUploadFinishListener,
    BluetoothHandler.OnConnectionSuccessListener,
    BluetoothHandler.OnConnectionFailureListener,
    BluetoothHandler.OnPrintSuccessListener,
    BluetoothHandler.OnPrintFailureListener,
    AKWebView.WVJBHandler {
    /**
     * Kept after webViewConfig so the page-finished hook and the font-size menu can change image
     * blocking and text zoom later; it stays null until onCreate has run webViewConfig.
     */
    private var settings: WebSettings? = null

    //浏览推送的消息
    private var msgNum = 0
    private var mPrintIntent: Intent? = null
    /**
     * Entry URL chosen in webViewConfig. It never holds the push parameters, because the push URL
     * is built in a separate StringBuilder, so the messages menu item can append its hash route to
     * it.
     */
    private var currentUrl: String? = null
    /**
     * Inflated on the first right-icon click; initPopWindow uses its null state to decide whether
     * the pop menu's click handlers still need wiring.
     */
    private var mPopView: View? = null
    /**
     * Response callback of the latest print request. The connection and print listeners answer
     * through it with code 0 (printed), 1 (print failed) or 4 (device not found).
     */
    private var bluetoothCallback: AKWebView.WVJBResponseCallback? = null
    /**
     * Callback of the latest Bluetooth name query, set only after the location permissions are
     * granted.
     */
    private var bluetoothNameCallBack: AKWebView.WVJBResponseCallback? = null
    private var imageList: ArrayList<UploadFileModel> = ArrayList(9)
    /**
     * Added to WorkService in onResume and removed in onDestroy; its four listeners all point at
     * this activity.
     */
    private var mMainBluetoothHandler: BluetoothHandler = BluetoothHandler()
    /**
     * Refreshed on every onResume; it is null on a device without Bluetooth, which takeOnBluetooth
     * checks before use.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Callback of the latest device-selection request; the BluetoothEvent subscriber answers it
     * when the selection screen posts the chosen device.
     */
    private var bluetoothSelectBack: AKWebView.WVJBResponseCallback? = null
    /**
     * Bonded device for which matchBluetooth last started a connect; copied to the application's
     * selected device on success and cleared on failure.
     */
    private var mLastDevice: BluetoothDevice? = null
    /**
     * Raw JSON of the pending print job. onConnectionSuccess prints it, so it has to be set before
     * matchBluetooth starts a connect, which the print handler does.
     */
    private var mPrintData: String? = null
    /**
     * Absolute path of the latest recording file. startRecord writes it, callbackOnRecordEnd
     * uploads it, and the audioPlay handler plays it.
     */
    private var path: String? = null
    /**
     * Created on demand by startRecord and set back to null after stop or a failed prepare, so a
     * non-null value means a recorder is prepared or running.
     */
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Created on the first audioPlay request and reused until stopMediaPlay releases it and sets
     * it back to null.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set by the recordStop request. onUpload replies through it, and skips the reply while no
     * stop request has been seen yet.
     */
    private var audioCallback: AKWebView.WVJBResponseCallback? = null
    /**
     * Set from the gesture-password flag in checkGesturePwd and set to true when the gesture
     * screen returns RESULT_OK.
     */
    private var inputGesturePwd = false
    /**
     * Set by the camera request; onUploadFinish answers through it with the uploaded file list.
     */
    private var imageCallback: AKWebView.WVJBResponseCallback? = null
    /**
     * Set by the scan request after the camera permission is granted, and answered in
     * onActivityResult.
     */
    private var scanCallBack: AKWebView.WVJBResponseCallback? = null
    /**
     * Set by the uploadFile request and passed to the upload of the chosen file in
     * onActivityResult.
     */
    private var fileCallback: AKWebView.WVJBResponseCallback? = null
    /**
     * Path of the file the camera should write. It is set before the capture intent starts and
     * cleared once the result is handled.
     */
    private var mCameraPath: String? = null
    private var mUploadMessage: ValueCallback<Uri>? = null
    private var mUploadMessageArray: ValueCallback<Array<Uri>>? = null


    /**
     * 打印成功的回调
     */
    override fun onPrintSuccess() {
        // Answers the page that asked to print with code 0; the call is skipped when no print
        // request has stored a callback.
        bluetoothCallback?.onResult(gson.toJson(BluetoothCallBack("0", "打印成功")))
        dismissProgress()
    }

    /**
     * 打印失败的回调
     */
    override fun onPrintFailure() {
        // Answers the pending print request with code 1, the same way the success path answers
        // with code 0.
        bluetoothCallback?.onResult(gson.toJson(BluetoothCallBack("1", "打印失败")))
        dismissProgress()
    }

    /**
     * 连接成功的回调
     */
    override fun onConnectionSuccess() {
        // Connection results that arrive while BluetoothSelectActivity is the current activity are
        // ignored here, so a connect made while that screen is open does not trigger printing of
        // mPrintData.
        val activity: Activity? = mAKApplication!!.mCurrentActivity
        if (activity!!.javaClass == BluetoothSelectActivity::class.java) {
            return
        }
        // Remembers the connected device for later name queries, then prints the job stored by the
        // print handler; mPrintData is non-null on this path because the print handler sets it
        // before matchBluetooth connects.
        mAKApplication!!.mSelectDevice = mLastDevice
        bluetoothPrint(mPrintData!!)
        dismissProgress()
    }

    /**
     * 连接失败的回调
     */
    override fun onConnectionFailure() {
        // Failures are ignored while the selection screen is in front, mirroring the check in
        // onConnectionSuccess.
        val activity: Activity? = mAKApplication!!.mCurrentActivity
        if (activity!!.javaClass == BluetoothSelectActivity::class.java) {
            return
        }
        // Drops the remembered device so a later name query reports none, then answers the pending
        // print with code 4.
        mLastDevice = null
        mAKApplication!!.mSelectDevice = null
        bluetoothCallback?.onResult(gson.toJson(BluetoothCallBack("4", "未找到设备")))
        dismissProgress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // EventBus registration happens before the rest of the setup so push and
        // Bluetooth-selection events reach the subscribers below; onDestroy unregisters.
        super.onCreate(savedInstanceState)
        //监听消息推送
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_main)
        // Assigned before webViewConfig and before any bridge call, because several handlers and
        // listeners dereference mAKApplication with !!.
        mAKApplication = application as AKApplication
        imageList.clear()
        tvTitleCenterText.text = "小铺库存"
        rlTitleRight.visibility = View.VISIBLE
        // Loads the first page; the bridge handlers are only registered later, in onResume.
        webViewConfig()
    }

    /**
     * Runs on every return to the screen. It registers the bridge, refreshes the adapter, checks
     * the gesture lock (which decides whether the WebView resumes), and ensures the print service
     * is running with this activity's handler attached.
     */
    override fun onResume() {
        super.onResume()
        registerHandlers()
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        checkGesturePwd()
        mMainBluetoothHandler.setSuccessListener = this
        mMainBluetoothHandler.setFailureListener = this
        mMainBluetoothHandler.setPrintSuccessListener = this
        mMainBluetoothHandler.setPrintFailureListener = this
        //检查后台打印服务是否启动
        if (WorkService.workThread == null) {
            val printIntent = Intent(this, WorkService::class.java).also {
                mPrintIntent = it
            }
            startService(printIntent)
        }
        //注册蓝牙打印状态的监听
        if (!WorkService.getHandler(mMainBluetoothHandler)) {
            WorkService.addHandler(mMainBluetoothHandler)
        }
    }

    /**
     * Configures the WebView, installs the navigation hooks, picks the entry URL and loads it. It
     * is called once from onCreate.
     */
    private fun webViewConfig() {
        settings = webview.settings
        // 启用javascript
        settings!!.setJavaScriptEnabled(true)
        // 从javascript调用window.open时可用
        settings!!.setJavaScriptCanOpenWindowsAutomatically(true)
        //启用H5(APPCache)缓存功能
        val path = Constant.WEBVIEW_CACHE
        // The cache directory is created before setAppCachePath so the path handed to the WebView
        // exists.
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        settings!!.setAppCachePath(path)
        settings!!.setAppCacheEnabled(true)

        //允许访问文件
        settings!!.setAllowFileAccess(true)

        settings!!.setAllowContentAccess(true)

        settings!!.setUseWideViewPort(true)

        settings!!.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)

        settings!!.setLoadWithOverviewMode(true)

        settings!!.setDomStorageEnabled(true)
        //隐藏webview缩放按钮
        settings!!.setSupportZoom(false)
        settings!!.setBuiltInZoomControls(false)

        // Restores the zoom percentage that selectFontSize saved, one of 90, 100, 110, 120 or 130.
        settings!!.setTextZoom(SPUtils.loadInteger(Constant.WEB_VIEW_TEXT_SIZE))
        //页面加载完成后再加载网络图片
        settings!!.setBlockNetworkImage(true)
        settings!!.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings!!.setUseWideViewPort(true)
        settings!!.setPluginState(WebSettings.PluginState.ON_DEMAND)
        // LOAD_NO_CACHE，不使用缓存，只从网络获取数据。
        settings!!.setCacheMode(WebSettings.LOAD_NO_CACHE)
        //设置用户代理标识 标识H5端的请求为客户端
        settings!!.setUserAgentString(settings!!.getUserAgentString() + ";Ikcrm-H5-App")
        // Remote debugging of page content follows the app's DEBUG constant.
        WebView.setWebContentsDebuggingEnabled(Constant.DEBUG)
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        webview.setWebViewClient(object : WebViewClient() {
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                /**
                 * 证书校验失败时不继续加载
                 */
                handler.cancel()
            }

            // Intercepts phone links and the two app schemes listed below; all other URLs fall
            // through to the default handling.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                //shouldOverrideUrlLoading方法是页面跳转前回调的方法，返回值是boolean类型，
                // 如果是false就按照正常的流程走
                //如果是true就是代表拦截掉，不跳转了。
                //首先判断url是否是自己想拦截的，是就拦截，不是继续走自己的逻辑。
                return if (url.contains("tel:")) {
                    val mobile = url.substring(url.lastIndexOf("/") + 1)
                    LogUtils.d("mobile is $mobile")
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse(mobile)
                    startActivity(intent)
                    true
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    // If no app handles these schemes, startActivity throws and the toast asks the
                    // user to install the client; both branches return true so the WebView never
                    // tries to load the scheme itself.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        ToastUtils.showToast("未检测到支付宝客户端，请安装后重试。")
                    }
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            /**
             * 页面加载完成
             *
             * @param view
             * @param url
             */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Lifts the image block set during configuration, so network images load after the
                // first page finishes; later pages are not blocked again because nothing sets the
                // flag back to true.
                settings!!.setBlockNetworkImage(false)
            }
        })
        //如果是免费体验账号,则在这里加载免费体验的界面
        currentUrl = if (isSame(intent.getStringExtra(Constant.EXTRA_USER_TYPE), Constant.EXTRA_USER_TYPE_EXPERIENCE)) {
            intent.getStringExtra(Constant.EXTRA_USER_TYPE_EXPERIENCE_URL)
        } else {
            NetWorkConfig.getBaseUrl() + NetWorkConfig.H5_URL_SUFFIX + "token=" + NetWorkConfig.AUTHENTICATION_TOKEN + "&uid=" + NetWorkConfig.UID

        }
        //如果有推送跳转，则是拼接后的路径
        if (intent != null && intent.getParcelableExtra<Parcelable>(Constant.GT_PUSH_MESSAGE) != null) {
            val message = intent.getParcelableExtra<GTPushMessage>(Constant.GT_PUSH_MESSAGE)
            val builder: StringBuilder = StringBuilder().append(currentUrl)
                .append("&mobile_redirect_uri=")
                .append(message!!.url)
                .append("&push_type=0")
                .append("&notification_id=")
                .append(message.notification_id)
            webview.loadUrl(builder.toString())
        } else {
            webview.loadUrl(currentUrl)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != Constant.FROM_INPUT_GESTURE_PWD_AC_BACK || resultCode == RESULT_OK)
            SPUtils.saveBool(Constant.KEY_GESTURE_PWD, true)
        // The photo file was created empty before the camera launched, so a length of 0 means
        // nothing was written (for example, a cancelled capture) and no upload starts; the file is
        // sent alone under key 0.
        if (requestCode == Constant.REQUEST_TAKE_CAMERA_PHOTO) {
            if (mCameraPath != null) {
                val photo = File(mCameraPath!!)
                if (photo.length() > 0) {
                    val fileList = SparseArray<File>()
                    fileList.put(0, photo)
                    uploadFileQiniuyun(imageCallback, fileList)
                } else {
                    dismissProgress()
                }
                // Cleared even when nothing was uploaded, so a stale path is never reused by a
                // later result.
                mCameraPath = null
            }
        } else if (requestCode == Constant.SCAN_REQUEST_CODE) {
            // Only a successful scan answers the page. The reply is the JSON of SendScanCode, or
            // Gson's text "null" when the result extra is missing.
            if (resultCode == Activity.RESULT_OK) {
                var code: SendScanCode? = null
                val stringExtra = data!!.getStringExtra(Constant.SCAN_RESULT_NAME)
                if (stringExtra != null) {
                    code = SendScanCode(stringExtra)
                }
                scanCallBack!!.onResult(gson.toJson(code))
            }
        } else if (requestCode == Constant.FROM_MESSAGE_AC_BACK) {
            // Returning from the message screen reloads the page so it reflects what was read
            // there.
            webview.reload()
        } else if (requestCode == Constant.FROM_INPUT_GESTURE_PWD_AC_BACK) {
            if (resultCode == RESULT_OK) {
                inputGesturePwd = true
            }
        }
        // Checked separately from the chain above. Below Android Q the URI is resolved to a
        // filesystem path; from Q on, FileUtils turns it into a File. Either way one file is
        // uploaded under key 0 and answered through fileCallback, and nothing is uploaded when no
        // file results.
        if (requestCode == Constant.FILE_CHOOSER_RESULT_CODE) {
            val result = data?.data
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val path = FileUtils.getFilePathByUri(mAKApplication, result)
                if (path != null) {
                    val fileList = SparseArray<File>()
                    fileList.put(0, File(path))
                    uploadFileQiniuyun(fileCallback, fileList)
                }
            } else {
                val file = FileUtils.uriToFileApiQ(result, mAKApplication)
                if (file != null) {
                    val fileList = SparseArray<File>()
                    fileList.put(0, file)
                    uploadFileQiniuyun(fileCallback, fileList)
                }
            }
        }
    }

    /**
     * Releases the player and nulls it so the next audioPlay creates a fresh one. The page is told
     * that playback ended even when no player existed; the completion listener and the audioStop
     * request both call this.
     */
    private fun stopMediaPlay() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        LogUtils.d("结束音频")
        callbackOnPlayEnd()
    }

    /**
     * Starts a new AMR-NB microphone recording in RECORD_CACHE. path is updated before prepare so
     * stopRecord, the upload and playback all refer to this file.
     */
    private fun startRecord() {
        val fold = File(Constant.RECORD_CACHE)
        if (!fold.exists()) {
            fold.mkdirs()
        }
        // The name has the form "Android_<serial>_<millis>.amr", so two recordings started in
        // different milliseconds never share a file.
        val fileName: String = "Android_" + Build.SERIAL + "_" + System.currentTimeMillis() + ".amr"
        // The name is appended to RECORD_CACHE without a separator, so that constant has to end
        // with one.
        val file = File(Constant.RECORD_CACHE + fileName)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                LogUtils.e(e.message)
            }
        }
        // A recorder that failed to prepare is released and nulled, so a fresh one is normally
        // created here.
        if (mediaRecorder == null) {
            mediaRecorder = MediaRecorder()
        }
        mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
        mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        path = file.absolutePath
        mediaRecorder!!.setOutputFile(path)
        mediaRecorder!!.setMaxDuration(Constant.RECORD_LONG_TIME)
        try {
            // If prepare fails, the recorder is released and dropped, and recording does not
            // start.
            mediaRecorder!!.prepare()
        } catch (e: IOException) {
            LogUtils.e(e.message)
            mediaRecorder!!.release()
            mediaRecorder = null
            return
        }
        mediaRecorder!!.start()
        // 达到最长录音时间时结束录音
        mediaRecorder!!.setOnInfoListener(MediaRecorder.OnInfoListener { mr, what, extra -> if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) stopRecord() })
        LogUtils.d("开始录音")
    }

    /**
     * Fixed listener objects handed to the player and to the native-to-H5 calls made for title
     * clicks, menu picks, playback end and the back key.
     */
    private val audioPreparedListener = AudioPreparedListener

    private var leftClickCallback = LeftClickCallback
    private var rightClickCallback = RightClickCallback
    private var menuClickCallback = MenuClickCallback
    private var audioFinishCallback = AudioFinishCallback
    private var keyBackCallback = KeyBackCallback

    /**
     * 注册Handler
     */
    private fun registerHandlers() {

        webview.registerHandler(
            getString(
                R.string.open_new_webview
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_networkType
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_phoneInfo
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_setTitle
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_setLeft
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_setRight
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_goBack
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_close
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_setMenu
            ), this
        )
        webview.registerHandler(
            getString(R.string.register_setMenuCount),
            this
        )
        webview.registerHandler(
            getString(
                R.string.register_exitApp
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_fetchImageData
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_openLink
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_datePicker
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_timePicker
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_dateTimePicker
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_uploadImage
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_previewImage
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_uploadImageFromCamera
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_previewFile
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_share
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_scan
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_domain_setItem
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_domain_getItem
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_domain_removeItem
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_bluetooth_select
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_bluetooth_print
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_bluetooth_name
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_recordStart
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_recordStop
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_audioPlay
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_audioPause
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_audioResume
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_audioStop
            ), this
        )
        webview.registerHandler(
            getString(
                R.string.register_uploadFile
            ), this
        )
    }

    /**
     * 注册Handler的回调
     */
    @SuppressLint("HardwareIds")
    override fun handler(data: Any?, handlerName: String?, callback: AKWebView.WVJBResponseCallback?) {
        // Branches compare the name against the same string resources used in registerHandlers.
        // Payloads are parsed by passing data.toString() to Gson, and replies go through the
        // callback that came with the call, sometimes stored for a later asynchronous answer.
        LogUtils.d("handlerName==$handlerName \ndata==$data")
        when (handlerName) {
            //界面相关
            getString(R.string.open_new_webview) -> {
                // The payload is echoed back before the page's URL is opened in
                // DisclaimerActivity.
                callback?.onResult(data)
                val openWebViewData = gson.fromJson(data.toString(), OpenWebViewData::class.java)
                val myWebIntent = Intent(this, DisclaimerActivity::class.java)
                myWebIntent.putExtra("url", openWebViewData.url)
                startActivity(myWebIntent)
            }
            getString(R.string.register_networkType) -> {
                // The reply is the enum name of the current network state.
                val state = NetStateMonitor.instance.getCurrentNetState(this)
                callback?.onResult(state.name)
                LogUtils.d(state.name)
            }
            getString(R.string.register_phoneInfo) -> {
                // Only the client id stored under "clientid" is filled in before replying.
                val phoneInfoData = PhoneInfoData()
                val clientId: String = SPUtils.loadString("clientid")
                phoneInfoData.clientId = clientId
                callback?.onResult(phoneInfoData)
                LogUtils.d(phoneInfoData.clientId)
            }
            getString(R.string.register_setTitle) -> {
                val bean = gson.fromJson(
                    data.toString(),
                    SetTitleData::class.java
                )
                tvTitleCenterText.text = bean.title
            }
            getString(R.string.register_setLeft) -> {
                // The payload is echoed to confirm, then the left button is shown or hidden as
                // requested.
                callback?.onResult(data)
                val bean = gson.fromJson(
                    data.toString(),
                    SetLeftRight::class.java
                )

                if (bean.show) {
                    tvTitleLeftText.visibility = View.VISIBLE
                    imgTitleLeftIcon.visibility = View.VISIBLE
                    tvTitleLeftText.text = bean.text
                    imgTitleLeftIcon.setImageDrawable(resources.getDrawable(R.drawable.actionbar_home))
                    // With page history, URLs containing either of the two markers go back
                    // natively and all others ask the page to handle it through call_left_click;
                    // without history the activity finishes. This mirrors onKeyDown except for the
                    // finish.
                    tvTitleLeftText.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //判断h5是否有回退历史
                            if (webview.canGoBack()) {
                                //有回退历史则执行h5返回事件
                                if (!webview.url.contains("alipay") && !webview.url.contains("m.umu.cn")) {
                                    webview.callHandler(
                                        getString(R.string.call_left_click),
                                        null,
                                        leftClickCallback
                                    )
                                } else {
                                    webview.goBack()
                                }
                            } else {
                                finish()
                            }
                        }
                    })
                } else {
                    tvTitleLeftText.visibility = View.GONE
                    imgTitleLeftIcon.visibility = View.GONE
                }
            }
            getString(R.string.register_setRight) -> {
                // The payload is echoed first, as for the left button.
                callback?.onResult(data)
                val bean = gson.fromJson(
                    data.toString(),
                    SetLeftRight::class.java
                )
                if (bean.show) {
                    rlTitleRight.visibility = View.VISIBLE
                    // An empty text selects icon mode with a badge from bean.num and the bottom
                    // pop menu on click; a non-empty text shows a text button that asks the page
                    // to act through call_right_click.
                    if (isEEmpty(bean.text)) {
                        imgTitleRightIcon.visibility = View.VISIBLE
                        tvTitleRightIconCount.visibility = View.VISIBLE
                        tvTitleRightText.visibility = View.GONE
                        msgNum = bean.num
                        setMsgRedNum(tvTitleRightIconCount)
                        imgTitleRightIcon.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                initPopWindow()
                            }
                        })
                    } else {
                        imgTitleRightIcon.visibility = View.GONE
                        tvTitleRightIconCount.visibility = View.GONE
                        tvTitleRightText.visibility = View.VISIBLE
                        tvTitleRightText.text = bean.text
                        tvTitleRightText.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                webview.callHandler(
                                    getString(R.string.call_right_click),
                                    null,
                                    rightClickCallback
                                )
                            }
                        })
                    }
                } else {
                    rlTitleRight.visibility = View.GONE
                }
            }
            // Does nothing when the page has no history.
            getString(R.string.register_goBack) -> if (webview.canGoBack()) {
                webview.goBack()
            }
            getString(R.string.register_close) -> finish()
            // Only installs a "更多" text button. The action sheet is built on each click from the
            // parsed items, and a pick is sent back to the page with its item id.
            getString(R.string.register_setMenu) -> {
                val bean: SetMenuData? = gson.fromJson(
                    data.toString(),
                    SetMenuData::class.java
                )

                tvTitleRightText.visibility = View.VISIBLE
                tvTitleRightText.text = "更多"
                tvTitleRightText.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        initActionSheet(bean!!, data, callback)
                    }
                })
            }
            getString(R.string.register_setMenuCount) -> {
                val bean: SetMenuPicData =
                    gson.fromJson(data.toString(), SetMenuPicData::class.java)
                if (bean.show) {
                    imgTitleRightIcon.visibility = View.VISIBLE
                    tvTitleRightIconCount.visibility = View.VISIBLE
                    // Counts above 99 show "99+" and any other count is shown exactly, so 120
                    // gives "99+" and 0 shows "0".
                    if (bean.count > 99) {
                        tvTitleRightIconCount.text = "99+"
                    } else {
                        tvTitleRightIconCount.text = "" + bean.count
                    }
                } else {
                    imgTitleRightIcon.visibility = View.GONE
                    tvTitleRightIconCount.visibility = View.GONE
                }
            }
            // Finishes the activity and then ends the process.
            getString(R.string.register_exitApp) -> {
                finish()
                System.exit(0)
            }
            getString(R.string.register_bluetooth_name) -> {
                // Once the location permissions are granted, the reply carries the application's
                // selected device name (null if none) and a flag: 0 when the adapter is off and an
                // enable request was started, 1 when it is on.
                PermissionUtils.instance.checkPermissions(
                    this,
                    arrayOf<String?>(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) { actionResult: Boolean ->
                    if (actionResult) {
                        bluetoothNameCallBack = callback
                        if (!bluetoothAdapter!!.isEnabled) {
                            takeOnBluetooth()
                            if (bluetoothNameCallBack != null) {
                                bluetoothNameCallBack!!.onResult(
                                    gson.toJson(
                                        BluetoothNameCallBack(
                                            mAKApplication?.mSelectDevice?.name,
                                            0
                                        )
                                    )
                                )
                            }
                        } else {
                            if (bluetoothNameCallBack != null) {
                                bluetoothNameCallBack!!.onResult(
                                    gson.toJson(
                                        BluetoothNameCallBack(
                                            mAKApplication?.mSelectDevice?.name,
                                            1
                                        )
                                    )
                                )
                            }
                        }
                    } else {
                        ToastUtils.showToast("获取蓝牙权限失败")
                    }
                }
            }
            // After the location permissions are granted, the callback and job are stored. If the
            // print worker is already connected, the job prints at once; otherwise matchBluetooth
            // connects to the saved device and onConnectionSuccess prints the stored job.
            getString(R.string.register_bluetooth_print) -> PermissionUtils.instance.checkPermissions(
                this, arrayOf<String?>(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) { actionResult: Boolean ->
                if (actionResult) {
                    bluetoothCallback = callback
                    mPrintData = data.toString()
                    if (WorkService.workThread != null && WorkService.workThread!!.isConnected()) {
                        //打印
                        bluetoothPrint(mPrintData!!)
                    } else {
                        //连接
                        matchBluetooth()
                    }
                } else {
                    ToastUtils.showToast("获取蓝牙权限失败")
                }
            }
            // Stores the callback and opens the selection screen; the answer comes from the
            // BluetoothEvent subscriber once a device is chosen.
            getString(R.string.register_bluetooth_select) -> PermissionUtils.instance.checkPermissions(
                this, arrayOf<String?>(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) { actionResult: Boolean ->
                if (actionResult) {
                    bluetoothSelectBack = callback
                    startActivity(
                        Intent(
                            this@MainActivity,
                            BluetoothSelectActivity::class.java
                        )
                    )
                } else {
                    ToastUtils.showToast("获取蓝牙权限失败")
                }
            }
            //更多相关
            getString(R.string.register_fetchImageData) -> {
                val bean: SetMenuData? = gson.fromJson(
                    data.toString(),
                    SetMenuData::class.java
                )
            }
            // Only URLs starting with "http" (which covers https) are loaded, in this same
            // WebView; any other URL is ignored.
            getString(R.string.register_openLink) -> {
                val bean: OpenLinkData? =
                    gson.fromJson(data.toString(), OpenLinkData::class.java)
                if (bean!!.url.startsWith("http")) {
                    webview.loadUrl(bean.url)
                }
            }
            // The dialog starts at today's date, and the result is formatted with the pattern sent
            // by the page in the device locale.
            getString(R.string.register_datePicker) -> {
                val bean: TimePickerData =
                    gson.fromJson(data.toString(), TimePickerData::class.java)
                val calendar: Calendar = Calendar.getInstance()
                val sdf = SimpleDateFormat(bean.format, Locale.getDefault())
                val datePickerDialog = DatePickerDialog(
                    this,
                    DatePickedListener(calendar, callback, sdf),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
                datePickerDialog.show()
            }
            // The time dialog starts at the current time in 24-hour mode.
            getString(R.string.register_timePicker) -> {
                val bean: TimePickerData =
                    gson.fromJson(data.toString(), TimePickerData::class.java)
                val timeCalendar: Calendar = Calendar.getInstance()
                val timeSdf = SimpleDateFormat(bean.format, Locale.getDefault())
                val timePickerDialog = TimePickerDialog(
                    this,
                    TimePickedListener(timeCalendar, callback, timeSdf),
                    timeCalendar.get(Calendar.HOUR_OF_DAY),
                    timeCalendar.get(Calendar.MINUTE),
                    true
                )
                timePickerDialog.show()
            }
            // DateTimePickedListener receives the activity, the shared calendar, the page's
            // callback and the formatter built from the requested pattern.
            getString(R.string.register_dateTimePicker) -> {
                val bean: TimePickerData =
                    gson.fromJson(data.toString(), TimePickerData::class.java)
                val calendar: Calendar = Calendar.getInstance()
                val sdf = SimpleDateFormat(bean.format, Locale.getDefault())
                val datePickerDialog = DatePickerDialog(
                    this,
                    // 选完日期后继续选择时间
                    DateTimePickedListener(this, calendar, callback, sdf),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
                datePickerDialog.show()
            }
            // The page's max value caps how many items can be picked in the gallery.
            getString(R.string.register_uploadImage) -> {
                val bean: AlbumData? =
                    gson.fromJson(data.toString(), AlbumData::class.java)
                gallerySelectNew(callback, bean!!.max)
            }
            // The current URL has to be one of the listed URLs; otherwise a toast is shown and the
            // return leaves handler() without opening the preview.
            getString(R.string.register_previewImage) -> {
                val bean: PreviewData? =
                    gson.fromJson(data.toString(), PreviewData::class.java)
                val urlList = bean!!.urls!!
                if (urlList.isEmpty() || !urlList.contains(bean.current)) {
                    ToastUtils.showToast(R.string.toast_data_err)
                    return
                }
                val previewIntent = Intent(this@MainActivity, PreviewPhotosActivity::class.java)
                previewIntent.putExtra(Constant.EXTRA_PREVIEW_DATA, bean)
                startActivity(previewIntent)
            }
            // After the camera permission is granted, the callback is stored for onUploadFinish
            // and the capture starts.
            getString(R.string.register_uploadImageFromCamera) -> PermissionUtils.instance.checkPermissions(
                this,
                arrayOf<String?>(Manifest.permission.CAMERA)
            ) { actionResult: Boolean ->
                if (actionResult) {
                    val bean: TimePickerData? =
                        gson.fromJson(data.toString(), TimePickerData::class.java)
                    imageCallback = callback
                    takeCameraPhoto()
                } else {
                    ToastUtils.showToast("获取相机权限失败")
                }
            }
            // The chooser accepts any MIME type but only openable content; the pick comes back in
            // onActivityResult under FILE_CHOOSER_RESULT_CODE.
            getString(R.string.register_uploadFile) -> {
                fileCallback = callback
                val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
                chooseFile.type = "*/*"
                startActivityForResult(Intent.createChooser(chooseFile, "File Browser"), Constant.FILE_CHOOSER_RESULT_CODE)
            }
            getString(R.string.register_previewFile) -> {
                val bean =
                    gson.fromJson(data.toString(), PreviewFileData::class.java)
                openThirdFileWithUrl(bean.url, this)
            }
            // The share board opens at the bottom with the window dimmed to 70% alpha, and full
            // alpha returns when it is dismissed.
            getString(R.string.register_share) -> {
                val bean = gson.fromJson(
                    data.toString(),
                    ShareData::class.java
                )
                val akShareBoard = AKShareBoard(this, bean)
                akShareBoard.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
                changeWindowAlpha(this, 0.7f)
                akShareBoard.setOnDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        changeWindowAlpha(this@MainActivity, 1f)
                    }
                })
            }
            // The scan result returns in onActivityResult under SCAN_REQUEST_CODE, where
            // scanCallBack answers it.
            getString(R.string.register_scan) -> PermissionUtils.instance.checkPermissions(
                this@MainActivity, arrayOf<String?>(Manifest.permission.CAMERA)
            ) { actionResult: Boolean ->
                if (actionResult) {
                    scanCallBack = callback
                    startActivityForResult(
                        Intent(
                            this@MainActivity,
                            ScanQRActivity::class.java
                        ), Constant.SCAN_REQUEST_CODE
                    )
                } else {
                    ToastUtils.showToast("获取相机权限失败")
                }
            }
            //其他
            getString(R.string.register_domain_setItem) -> {
                val bean: SPData? = gson.fromJson(
                    data.toString(),
                    SPData::class.java
                )
                SPUtils.saveString(bean!!.key, gson.toJson(bean.value))
            }
            getString(R.string.register_domain_getItem) -> {
                val bean = gson.fromJson(
                    data.toString(),
                    SPData::class.java
                )
                callback?.onResult(SPUtils.loadString(bean.key))
            }
            getString(R.string.register_domain_removeItem) -> {
                val bean = gson.fromJson(
                    data.toString(),
                    SPData::class.java
                )
                SPUtils.remove(bean.key)
            }
            // No callback is stored when recording starts; the page's reply comes later through
            // the callback sent with recordStop.
            getString(R.string.register_recordStart) -> PermissionUtils.instance.checkPermissions(
                this@MainActivity,
                arrayOf<String?>(Manifest.permission.RECORD_AUDIO)
            ) { actionResult: Boolean ->
                if (actionResult) {
                    startRecord()
                } else {
                    ToastUtils.showToast("获取录音权限失败")
                }
            }
            getString(R.string.register_recordStop) -> {
                // Stored before stopRecord because the upload it triggers answers through
                // audioCallback in onUpload.
                audioCallback = callback
                stopRecord()
            }
            // The source is always path, the latest recording, whatever the page sends.
            // prepareAsync returns immediately, and on completion stopMediaPlay releases the
            // player and notifies the page.
            getString(R.string.register_audioPlay) -> {
                val bean: AudioData =
                    gson.fromJson(data.toString(), AudioData::class.java)
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer()
                }
                mediaPlayer!!.reset()
                mediaPlayer!!.setDataSource(path)
                mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer!!.prepareAsync()
                mediaPlayer!!.setOnPreparedListener(audioPreparedListener)
                mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                    override fun onCompletion(mp: MediaPlayer?) {
                        stopMediaPlay()
                    }
                })
            }
            getString(R.string.register_audioPause) -> {
                val bean: AudioData =
                    gson.fromJson(data.toString(), AudioData::class.java)
                // Pauses only a playing player; calls with no player are ignored.
                if (mediaPlayer != null) {
                    if (mediaPlayer!!.isPlaying) {
                        mediaPlayer!!.pause()
                    }
                }
            }
            getString(R.string.register_audioResume) -> {
                val bean: AudioData =
                    gson.fromJson(data.toString(), AudioData::class.java)
                // Starts the player again only when it is not currently playing.
                if (mediaPlayer != null) {
                    if (!mediaPlayer!!.isPlaying) {
                        mediaPlayer!!.start()
                    }
                }
            }
            getString(R.string.register_audioStop) -> {
                val bean: AudioData =
                    gson.fromJson(data.toString(), AudioData::class.java)
                // Only a playing player is stopped; a paused one is left as it is.
                if (mediaPlayer != null) {
                    if (mediaPlayer!!.isPlaying) {
                        stopMediaPlay()
                    }
                }
            }
        }
    }

    /**
     * Uploads the file at path with this activity as listener, so the result arrives in onUpload.
     */
    private fun callbackOnRecordEnd() {
        val record = File(path!!)
        UploadImageUtil.updateAudio(this, AlbumSelectInfo(0, record.name, record.absolutePath, record.absolutePath), this)
    }

    /**
     * Stops and releases the recorder if one exists, then uploads the file at path in every case.
     */
    private fun stopRecord() {
        if (mediaRecorder != null) {
            mediaRecorder!!.stop()
            mediaRecorder!!.release()
            mediaRecorder = null
        }
        LogUtils.d("结束录音")
        callbackOnRecordEnd()
    }


    /**
     * Tells the page that playback finished.
     */
    private fun callbackOnPlayEnd() {
        webview.callHandler(getString(R.string.call_audio_finish), null, audioFinishCallback)
    }

    /**
     * Adds one blue sheet item per menu item; tapping an item sends its id to the page through
     * call_menu_click.
     */
    private fun initActionSheet(
        bean: SetMenuData,
        data: Any?,
        callback: AKWebView.WVJBResponseCallback?
    ) {
        var actionSheetDialog = ActionSheetDialog(this).builder()
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
        for (item: Item in bean.items) {
            actionSheetDialog.addSheetItem(
                item.text,
                ActionSheetDialog.SheetItemColor.Blue
            ) {
                LogUtils.d(item.toString())
                webview.callHandler(
                    getString(R.string.call_menu_click),
                    item.id,
                    menuClickCallback
                )
            }
        }
        actionSheetDialog.show()
    }

    /**
     * With no gesture password set, the WebView resumes at once. With one set, it resumes only if
     * the saved flag shows the lock was passed; otherwise the gesture screen opens and its result
     * arrives under FROM_INPUT_GESTURE_PWD_AC_BACK.
     */
    private fun checkGesturePwd() {
        if (!isEEmpty(AppConfig.loadHandPwd())) {
            inputGesturePwd = SPUtils.loadBool(Constant.KEY_GESTURE_PWD, false)
            if (inputGesturePwd) {
                webview.onResume()
            } else {
                startActivityForResult(
                    Intent(this, InputGesturePwdActivity::class.java),
                    Constant.FROM_INPUT_GESTURE_PWD_AC_BACK
                )
            }
        } else {
            webview.onResume()
        }
    }

    override fun onPause() {
        // The WebView is paused before the activity's own pause.
        webview.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        //退出应用时移除webview
        activityMain.removeView(webview)
        webview.destroy()
        UMShareAPI.get(this).release()
        //结束监听消息推送
        EventBus.getDefault().unregister(this)

        WorkService.delHandler(mMainBluetoothHandler)
        mediaPlayer?.release()
        mediaRecorder?.release()
        super.onDestroy()
    }

    /**
     * With page history, URLs containing either marker go back natively and others ask the page
     * through call_left_click, and the key is consumed. Without history the default handling
     * applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) { //判断h5是否有回退历史
                if (webview.url.contains("alipay") || webview.url.contains("m.umu.cn")) {
                    webview.goBack()
                } else {
                    webview.callHandler(
                        getString(R.string.call_left_click),
                        null,
                        keyBackCallback
                    )
                }
                return true
            }
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        // An open bottom pop menu takes the back press first and closes.
        if (popBottom.isShow) {
            popBottom.hide()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Pre-creates an empty file under PHOTO_CACHE and asks the camera to write into it, so
     * onActivityResult can use the file length to tell whether a photo was taken. If creating the
     * file fails, the user gets a toast and the camera still opens.
     */
    @SuppressLint("SdCardPath")
    private fun takeCameraPhoto() {
        /**
         * 激活相机操作
         */
        val uri: Uri
        // The file name uses the current milliseconds, giving "img_<millis>.jpg".
        val imagePath = Constant.PHOTO_CACHE + "img_" + System.currentTimeMillis() + ".jpg"
        mCameraPath = imagePath
        val dir = File(Constant.PHOTO_CACHE)
        if (!dir.exists()) dir.mkdirs() // 创建照片的存储目录
        val file = File(imagePath)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: Exception) {
                LogUtils.d("拍照出错exception:" + e.message)
                ToastUtils.showToast("相机拍照失败，请重新尝试")
            }
        }
        // 为拍摄的图片指定一个存储的路径
        uri = FileProvider.getUriForFile(this, packageName + ".fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, Constant.REQUEST_TAKE_CAMERA_PHOTO)
    }

    /**
     * 图片上传完成后的回调，通过H5接口的回调callback，把数据返回给H5
     */
    override fun onUploadFinish(listDate: ArrayList<UploadFileModel>, isSuccess: Boolean) {
        // Only a successful upload answers the page; on failure no reply is sent.
        if (isSuccess) {
            //开始把相关的URL传给H5页面
            val json = gson.toJson(listDate)
            imageCallback!!.onResult(json)
            LogUtils.d(json)
        }
    }


    /**
     * 音频上传完成后的回调，通过H5接口的回调callback，把数据返回给H5
     */
    override fun onUpload(fileModel: UploadFileModel?, isSuccess: Boolean) {
        // Answers with the uploaded recording's model, only on success and only once a recordStop
        // request has stored audioCallback.
        if (isSuccess) {
            //开始把相关的URL传给H5页面
            val json = gson.toJson(fileModel)
            if (audioCallback != null) {
                audioCallback!!.onResult(json)
                LogUtils.d(json)
            }
        }
    }

    /***************  right more popWindow相关  */
    // 初始化底部弹出菜单
    private fun initPopWindow() {
        // The first click inflates the menu and wires its items; later clicks only refresh the
        // message badge. Both paths then show the menu.
        if (mPopView == null) {
            mPopView = layoutInflater.inflate(R.layout.popwindow_layout, null)
            popBottom.setContentView(mPopView)
            initPopClick()
        } else {
            setMsgRedNum(mPopView!!.findViewById<TextView>(R.id.tvToolsMsgRed))
        }
        showPopWindow()
    }

    private fun switchMoreWindow(isShow: Boolean) { // 关闭或者开启底部功能菜单
        if (isShow) {
            popBottom.show()
        } else {
            popBottom.hide()
        }
    }

    //首次点击时初始化
    private fun initPopClick() {
        // Each item closes the menu before acting. The four share items pass their platform to
        // performShare, where MORE means copy the link.
        val cancel = mPopView!!.findViewById<TextView>(R.id.tvCancel)
        cancel.clickWithTrigger {
            switchMoreWindow(false)
        }
        val wx = mPopView!!.findViewById<LinearLayout>(R.id.llShareWx)
        wx.clickWithTrigger {
            switchMoreWindow(false)
            LogUtils.e("微信好友分享")
            performShare(SHARE_MEDIA.WEIXIN)
        }
        val pyq = mPopView!!.findViewById<LinearLayout>(R.id.llSharePyq)
        pyq.clickWithTrigger {
            switchMoreWindow(false)
            LogUtils.e("微信朋友圈分享")
            performShare(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
        val qq = mPopView!!.findViewById<LinearLayout>(R.id.llShareQq)
        qq.clickWithTrigger {
            switchMoreWindow(false)
            LogUtils.e("QQ分享")
            performShare(SHARE_MEDIA.QQ)
        }
        val url = mPopView!!.findViewById<LinearLayout>(R.id.llShareUrl)
        url.clickWithTrigger {
            switchMoreWindow(false)
            LogUtils.e("复制链接")
            performShare(SHARE_MEDIA.MORE)
        }
        val msg = mPopView!!.findViewById<LinearLayout>(R.id.llToolsMsg)
        msg.clickWithTrigger {
            switchMoreWindow(false)
            LogUtils.e("跳转到消息界面")
            //跳转到消息界面
            webview.loadUrl(currentUrl + "#/help/notifications")
        }
        val config = mPopView!!.findViewById<LinearLayout>(R.id.llToolsConfig)
        config.clickWithTrigger {
            switchMoreWindow(false)
            startActivity(Intent(this@MainActivity, SettingActivity::class.java))
        }
        val font = mPopView!!.findViewById<LinearLayout>(R.id.llToolsFont)
        font.clickWithTrigger {
            switchMoreWindow(false)
            //调节字体大小
            selectFontSize()
        }
        val refresh = mPopView!!.findViewById<LinearLayout>(R.id.llToolsRefresh)
        refresh.clickWithTrigger {
            switchMoreWindow(false)
            webview.reload()
        }
        setMsgRedNum(mPopView!!.findViewById<TextView>(R.id.tvToolsMsgRed))
    }

    private fun showPopWindow() {
        setMsgRedNum(mPopView!!.findViewById<TextView>(R.id.tvToolsMsgRed))
        switchMoreWindow(true)
    }

    // 选择字体大小的弹框
    private fun selectFontSize() {
        // Each choice applies the zoom percentage at once and saves it, so webViewConfig restores
        // it on the next start.
        ActionSheetDialog(this).builder()
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .addSheetItem(
                "小",
                ActionSheetDialog.SheetItemColor.Blue
            ) {
                settings!!.setTextZoom(90)
                SPUtils.saveInteger(Constant.WEB_VIEW_TEXT_SIZE, 90)
            }
            .addSheetItem(
                "默认",
                ActionSheetDialog.SheetItemColor.Blue
            ) {
                settings!!.setTextZoom(100)
                SPUtils.saveInteger(Constant.WEB_VIEW_TEXT_SIZE, 100)
            }
            .addSheetItem(
                "大",
                ActionSheetDialog.SheetItemColor.Blue
            ) {
                settings!!.setTextZoom(110)
                SPUtils.saveInteger(Constant.WEB_VIEW_TEXT_SIZE, 110)
            }
            .addSheetItem(
                "更大",
                ActionSheetDialog.SheetItemColor.Blue
            ) {
                settings!!.setTextZoom(120)
                SPUtils.saveInteger(Constant.WEB_VIEW_TEXT_SIZE, 120)
            }
            .addSheetItem(
                "最大",
                ActionSheetDialog.SheetItemColor.Blue
            ) {
                settings!!.setTextZoom(130)
                SPUtils.saveInteger(Constant.WEB_VIEW_TEXT_SIZE, 130)
            }
            .setCancelColor(ActionSheetDialog.SheetItemColor.Red)
            .show()
    }

    /**
     * Shows 1 to 99 as the number and anything above 99 as "99+", and hides the badge for 0 or
     * less; msgNum 150 gives "99+".
     */
    private fun setMsgRedNum(tvToolsMsgRed: TextView) {
        tvToolsMsgRed.visibility = View.VISIBLE
        if (1 <= msgNum && 99 >= msgNum) {
            tvToolsMsgRed.text = "" + msgNum
        } else {
            if (msgNum > 99) {
                tvToolsMsgRed.text = "99+"
            } else {
                tvToolsMsgRed.visibility = View.GONE
            }
        }
    }

    /**
     * Asks the page for share data through call_share and acts on the parsed ShareData reply for
     * the chosen platform.
     */
    private fun performShare(platform: SHARE_MEDIA) {
        //调用H5的JS方法获取分享数据
        webview.callHandler(getString(R.string.call_share), null,
            object : AKWebView.WVJBResponseCallback {
                override fun onResult(data: Any?) {
                    LogUtils.e("callHandler setShareData " + data.toString())
                    val bean = gson.fromJson(
                        data.toString(),
                        ShareData::class.java
                    )
                    // MORE copies the URL to the clipboard; the other platforms need a non-empty
                    // URL and share a web card with title, description and the app icon as
                    // thumbnail.
                    if (platform == SHARE_MEDIA.MORE) {
                        val clipboard =
                            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager //获取剪切板管理服务
                        clipboard.setText(bean.url) // 将 url 放入剪切板
                        ToastUtils.showToast("链接已复制到粘贴板")
                    } else {
                        if (bean != null && !TextUtils.isEmpty(bean.url)) {
                            val thumb = UMImage(this@MainActivity, R.mipmap.icon)
                            val web = UMWeb(bean.url)
                            web.title = bean.title //标题
                            web.description = bean.content //描述
                            web.setThumb(thumb) //缩略图
                            ShareAction(this@MainActivity).setPlatform(platform)
                                .withMedia(web)
                                .setCallback(ShareResultListener())
                                .share()
                        } else {
                            ToastUtils.showToast("分享信息获取有误，请重试")
                        }
                    }
                }
            })
    }

    /**
     * 蓝牙打印
     */
    private fun bluetoothPrint(data: String) {
        // The job JSON selects the mode: type "image" decodes data into a bitmap printed at the
        // given width, and any other type prints data as text at fontSize.
        val bean: BluetoothPrintData =
            gson.fromJson(data, BluetoothPrintData::class.java)
        if (isSame(bean.type, "image")) {
            val bitmap: Bitmap? = CommonUtils.stringToBitmap(bean.data)
            CommonUtils.printItPic(bitmap!!, bean.width)
        } else {
            //调用打印队列
            CommonUtils.printText(
                bean.data,
                bean.fontSize
            )
        }
    }

    /**
     * 打开蓝牙
     */
    private fun takeOnBluetooth() {
        // With no adapter, the device has no Bluetooth, so only a toast is shown.
        if (bluetoothAdapter == null) {
            //设备不支持蓝牙
            ToastUtils.showToast("设备不支持蓝牙")
            return
        }
        if (!bluetoothAdapter!!.isEnabled) {
            //请求打开蓝牙
            val blueToothIntent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
            blueToothIntent.action = BluetoothAdapter.ACTION_REQUEST_ENABLE
            startActivityForResult(blueToothIntent, Constant.ENABLE_BLUE_TOOTH)
        }
    }

    /**
     * Looks up the address saved by the BluetoothEvent subscriber among bonded devices and starts
     * a connect for each match; the result then arrives in onConnectionSuccess or
     * onConnectionFailure. With no saved address or no bonded match, the page gets code 4 at once.
     */
    private fun matchBluetooth() {
        val bluetoothAddress = SPUtils.loadString(Constant.KEY_LAST_BLUETOOTH_ADDRESS)
        if (!isEEmpty(bluetoothAddress)) {
            var dataSet: Set<BluetoothDevice>? = null
            if (bluetoothAdapter != null) {
                dataSet = bluetoothAdapter!!.bondedDevices
            }
            var isDeviceMatch = false
            if (dataSet != null) { //判断有配对过的设备
                for (device in dataSet) {
                    if (isSame(device.address, bluetoothAddress)) {
                        isDeviceMatch = true
                        mLastDevice = device
                        mAKApplication!!.mSelectDevice = device
                        WorkService.workThread!!.connectBt(device.address)
                    }
                }
            }
            if (!isDeviceMatch) { //本地未找到保存的设备
                bluetoothCallback?.onResult(
                    gson.toJson(
                        BluetoothCallBack(
                            "4",
                            "未找到设备"
                        )
                    )
                )
            }
        } else {
            bluetoothCallback?.onResult(
                gson.toJson(
                    BluetoothCallBack(
                        "4",
                        "未找到设备"
                    )
                )
            )
        }
    }

    /**
     * 上传文件到七牛云
     *
     * @param files
     */
    private fun uploadFileQiniuyun(
        callback: AKWebView.WVJBResponseCallback?,
        files: SparseArray<File>
    ) {
        // Progress is shown before the token request. When the token fails, progress is dismissed
        // and the page gets no reply; on success the files, the page's callback and this listener
        // go to uploadFiles.
        showProgress()
        val fileType = "attachment"
        UploadUtils.instance.getUploadToken(fileType) { token: String?, isSuccess: Boolean ->
            if (isSuccess) {
                UploadUtils.instance.uploadFiles(token, files, callback, this)
            } else {
                dismissProgress()
            }
        }
    }

    /**
     * 从相册选择图片或视频，可预览
     */
    fun gallerySelectNew(callback: AKWebView.WVJBResponseCallback?, max: Int) {
        // Opens a multi-select picker for images and videos on the application's current activity.
        // Selection runs from 1 to max items, only files up to 30 MB are listed, and compression
        // runs asynchronously with images under 100 KB left as they are.
        PictureSelector.create(mAKApplication?.mCurrentActivity)
            .openGallery(PictureMimeType.ofAll())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .isWeChatStyle(true)
            .isWithVideoImage(true)// 图片和视频是否可以同选,只在ofAll模式下有效
            .isMaxSelectEnabledMask(true)
            .maxSelectNum(max)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
            .closeAndroidQChangeWH(true)//如果图片有旋转角度则对换宽高
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 如果视频有旋转角度则对换宽高
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//屏幕方向
            .isOriginalImageControl(true)
            .selectionMode(PictureConfig.MULTIPLE)// PictureConfig.MULTIPLE : PictureConfig.SINGLE / 多选 or 单选
            .isSingleDirectReturn(false)//PictureConfig.SINGLE模式下是否直接返回,单选模式下有效
            .isPreviewImage(true)// 是否可预览图片
            .isCamera(false)// 是否显示拍照按钮
            .isZoomAnim(true)  // 图片列表点击 缩放效果
            .isEnableCrop(false)
            .isCompress(true)
            .synOrAsy(true)//同步false或异步true 压缩
            .queryMaxFileSize(30f)// 只查多少M以内的图片、视频、音频  单位M
            .isGif(false)// 是否显示gif图片
            .cutOutQuality(90)// 裁剪压缩质量
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // A null or empty result ends with a toast and no upload.
                    if (result == null || result.isEmpty()) {
                        ToastUtils.showLongToast("用户取消选择图片")
                        return
                    }
                    val fileList = SparseArray<File>()
                    var index = 0
                    for (media in result) {
                        Log.i("", "是否压缩:" + media.isCompressed)
                        Log.i("", "压缩:" + media.compressPath)
                        Log.i("", "原图:" + media.path)
                        Log.i("", "绝对路径:" + media.realPath)
                        Log.i("", "是否裁剪:" + media.isCut)
                        Log.i("", "裁剪:" + media.cutPath)
                        Log.i("", "是否开启原图:" + media.isOriginal)
                        Log.i("", "原图路径:" + media.originalPath)
                        Log.i("", "Android Q 特有Path:" + media.androidQToPath)
                        Log.i("", "宽高: " + media.width + "x" + media.height)
                        Log.i("", "Size: " + media.getSize())
                        // Uses the real path when the original image was chosen; otherwise uses
                        // the decoded compressed path, and falls back to the real path when no
                        // compressed copy exists.
                        val path = if (media.isOriginal()) {
                            media.realPath
                        } else {
                            if (TextUtils.isEmpty(media.compressPath)) {
                                media.realPath
                            } else {
                                Uri.decode(Uri.parse(media.compressPath).path)
                            }
                        }
                        // index advances even when a file is missing, so keys can have gaps: with
                        // three picks where the second is missing, the array holds keys 0 and 2.
                        val realFile = File(path)
                        if (realFile.exists()) {
                            fileList.put(index, realFile)
                        }
                        index++
                    }
                    gallerySelectBack(callback, fileList)
                }

                override fun onCancel() {
                }
            })
    }

    //选择之后的callback回调
    fun gallerySelectBack(callback: AKWebView.WVJBResponseCallback?, images: SparseArray<File>) {
        uploadFileQiniuyun(callback, images)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserPushEvent) {
        LogUtils.e("收到消息了")
        isSame(event.type, Constant.EVENT_BUS_TYPE_HAVE_MSG)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BluetoothEvent) {
        LogUtils.e("收到消息了")
        // Saves the chosen device's address for matchBluetooth to use on the next print, then
        // replies with the device name to the pending selection request, if one exists.
        if (isSame(event.type, Constant.EB_BLUETOOTH_SELECT_NAME)) {
            val name: String? = event.name
            SPUtils.saveString(Constant.KEY_LAST_BLUETOOTH_ADDRESS, event.address)
            if (bluetoothSelectBack != null) {
                bluetoothSelectBack!!.onResult(
                    gson.toJson(
                        BluetoothNameCallSelect(
                            name
                        )
                    )
                )
            }
        }
    }


}
