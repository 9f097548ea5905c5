/*
 * Scans a code with the camera view and returns the decoded text to the caller as a result extra,
 * after a short vibration and a toast. The camera and its detection run between onStart and
 * onStop, and the view is released in onDestroy. A button toggles the flashlight, and mIsLightOpen
 * tracks its state.
 */
package com.pelralor.jxc.ui

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.pelralor.jxc.R
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_scan_qr.*

class ScanQRActivity : BaseActivity(), QRCodeView.Delegate {
    // Changed only by the toggle and by onStop; the view's own light state is never queried.
    private var mIsLightOpen = false

    // result may be null and is passed on unchanged to the toast and to the result intent.
    override fun onScanQRCodeSuccess(result: String?) {
        vibrate()
        ToastUtils.showToast(result)
        LogUtils.e(result)
        val intent = Intent()
        intent.putExtra(Constant.SCAN_RESULT_NAME, result)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onScanQRCodeOpenCameraError() {
        LogUtils.e("打开相机出错")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qr)
        zbar_view.setDelegate(this)

        light.setOnClickListener {
            if (mIsLightOpen) {
                mIsLightOpen = false
                zbar_view.closeFlashlight()
            } else {
                mIsLightOpen = true
                zbar_view.openFlashlight()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start, so scanning resumes whenever the activity comes back into view.
        zbar_view.startCamera()
        zbar_view.startSpotAndShowRect();
    }

    override fun onStop() {
        zbar_view.stopCamera()
        // Stopping the camera turns its light off too.
        mIsLightOpen = false
        super.onStop()
    }

    // The view is released before the base class tears the activity down.
    override fun onDestroy() {
        zbar_view.onDestroy();
        super.onDestroy()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        LogUtils.e("摄像头环境亮度：" + (if (isDark) "暗" else "亮"))
    }

    private fun vibrate() {
        val vibrator = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200)
    }
}
