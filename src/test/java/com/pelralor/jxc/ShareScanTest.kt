/*
 * Exercises the share, preview and scan handlers that the page calls over the bridge, with
 * PageSide playing the page and MainActivity built with the login extra. Each test sends a handler
 * call, then checks what the app did in response: a popup or a started activity, the last
 * ShareAction, or an answer posted back to the page under its callback id. The scan test feeds a
 * generated QR frame into the shadow camera, so the whole path from page call to result to answer
 * runs without hardware.
 */
package com.pelralor.jxc

import android.app.Activity
import android.content.Intent
import android.graphics.Matrix
import android.hardware.Camera
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.github.chrisbanes.photoview.PhotoView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.PreviewData
import com.pelralor.jxc.ui.PreviewPhotosActivity
import com.pelralor.jxc.ui.ScanQRActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA

import cn.bingoogolapple.qrcode.core.QRCodeView

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareScanTest {
    private lateinit var main: MainActivity
    private lateinit var page: PageSide

    @Before
    fun setUp() {
        TestSupport.setUp()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(Constant.EXTRA_USER_TYPE, Constant.EXTRA_USER_TYPE_LOGIN)
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        page = PageSide(main)
    }

    @Test
    fun shareBoardSharesThePage() {
        // A null callbackId means no answer is expected. The call shows the share board as a popup
        // and dims the window to alpha 0.7.
        page.call(main.getString(R.string.register_share), """{"type":0,"url":"http://127.0.0.1/o/1","title":"订单","content":"明细","image":""}""", null)
        val board = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(board.isShowing)
        assertEquals(0.7f, main.window.attributes.alpha)
        // Tapping llBoardPyq dismisses the board, restores alpha 1 and shares the call's url,
        // title and content to WEIXIN_CIRCLE.
        board.contentView.findViewById<View>(R.id.llBoardPyq).performClick()
        assertFalse(board.isShowing)
        assertEquals(1f, main.window.attributes.alpha)
        val shared = ShareAction.lastShare
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.platform)
        assertEquals("http://127.0.0.1/o/1", shared.media.toUrl())
        assertEquals("订单", shared.media.title)
        assertEquals("明细", shared.media.description)
    }

    @Test
    fun morePopupSharesToWeChat() {
        // The setRight call shows the title's right icon; tapping it and then llShareWx makes the
        // app call the page's share handler to fetch the share data.
        page.call(main.getString(R.string.register_setRight), """{"show":true,"control":true,"text":"","num":0}""")
        main.findViewById<View>(R.id.imgTitleRightIcon).performClick()
        main.findViewById<View>(R.id.llShareWx).performClick()
        val ask = page.calledByApp(main.getString(R.string.call_share))
        // The page replies with a responseId equal to the app's callbackId, and the app shares
        // that data to WEIXIN.
        page.send(JSONObject().put("responseId", ask.getString("callbackId"))
            .put("responseData", JSONObject("""{"type":0,"url":"http://127.0.0.1/s/2","title":"t2","content":"c2","image":""}""")))
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShare.platform)
        assertEquals("http://127.0.0.1/s/2", ShareAction.lastShare.media.toUrl())
    }

    @Test
    fun previewPhotosPagesAndResetsZoom() {
        // A current url that is not in urls is rejected with the data-error toast and opens
        // nothing.
        page.call(main.getString(R.string.register_previewImage), """{"urls":["http://127.0.0.1/a.jpg"],"current":"http://127.0.0.1/z.jpg"}""", null)
        assertEquals(main.getString(R.string.toast_data_err), ShadowToast.getTextOfLatestToast())

        // With current as the second of three urls, the preview opens at page index 1.
        page.call(main.getString(R.string.register_previewImage), """{"urls":["http://127.0.0.1/a.jpg","http://127.0.0.1/b.jpg","http://127.0.0.1/c.jpg"],"current":"http://127.0.0.1/b.jpg"}""", null)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(3, intent.getParcelableExtra<PreviewData>(Constant.EXTRA_PREVIEW_DATA)!!.urls!!.size)
        val preview = Robolectric.buildActivity(PreviewPhotosActivity::class.java, intent).setup().get()
        val pager = preview.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(1, pager.currentItem)
        val zoomed = Matrix().apply { setScale(2f, 2f) }
        // Takes the first PhotoView the pager has built and zooms it by a factor of 2.
        val photo = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is PhotoView } as PhotoView
        photo.imageMatrix = zoomed
        // Moving to index 2 sets the title to "3/3", that is, index plus one over the count.
        pager.currentItem = 2
        TestSupport.idle()
        assertEquals("3/3", preview.findViewById<TextView>(R.id.tvTitleCenterText).text)
        // A fake drag start and end runs the pager's scroll-state path, after which the zoomed
        // photo's matrix must be the identity again.
        pager.beginFakeDrag()
        pager.endFakeDrag()
        assertTrue(photo.imageMatrix.isIdentity)
    }

    @Test
    fun previewFileOpensAnotherApp() {
        // The file url is handed to another app as an ACTION_VIEW intent, with MIME type
        // application/pdf for this .pdf url.
        page.call(main.getString(R.string.register_previewFile), """{"url":"http://127.0.0.1/files/r.pdf"}""", null)
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://127.0.0.1/files/r.pdf", view.dataString)
        assertEquals("application/pdf", view.type)
    }

    @Test
    fun scannedCodeGoesBackToThePage() {
        page.call(main.getString(R.string.register_scan), "{}", "scan")
        TestSupport.waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(ScanQRActivity::class.java, request.intent).setup()
        val view = scanner.get().findViewById<QRCodeView>(R.id.zbar_view)
        // Reflection reads the scan view's private camera so that its shadow can be fed preview
        // frames.
        val camera = QRCodeView::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(view) as Camera

        // The light button sets torch flash mode on that camera.
        scanner.get().findViewById<View>(R.id.light).performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)

        val size = camera.parameters.previewSize
        // The QR matrix is sized to the preview, so each matrix cell maps to one pixel.
        val matrix = QRCodeWriter().encode("SKU-2024-001", BarcodeFormat.QR_CODE, size.width, size.height)
        // The buffer has width*height*3/2 bytes: the luminance plane plus half as many chroma
        // bytes, all set to 128. For example, 640x480 gives 307200 + 153600 = 460800.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // Dark modules become 0 and light modules 255 in the luminance plane, stored row by
            // row.
            frame[y * size.width + x] = if (matrix[x, y]) 0 else 255.toByte()
        }
        // Decoding the frame finishes the scanner with RESULT_OK. The result is then passed to
        // main by hand through receiveResult, and main answers the page's "scan" call with the
        // decoded text.
        shadowOf(camera).invokePreviewCallback(frame)
        assertTrue(scanner.get().isFinishing)
        val result = shadowOf(scanner.get())
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(main).receiveResult(request.intent, result.resultCode, result.resultIntent)
        assertEquals("SKU-2024-001", JSONObject(page.answer("scan") as String).getString("data"))
    }
}
