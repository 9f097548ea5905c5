package com.pelralor.jxc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.luck.picture.lib.PictureSelectorWeChatStyleActivity
import com.luck.picture.lib.R as PictureR
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.utils.UploadUtils

import org.json.JSONArray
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class UploadAudioTest {
    private lateinit var main: MainActivity
    private lateinit var page: PageSide

    @Before
    fun setUp() {
        TestSupport.setUp()
        (RuntimeEnvironment.getApplication() as AKApplication).initSDK()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(Constant.EXTRA_USER_TYPE, Constant.EXTRA_USER_TYPE_LOGIN)
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        page = PageSide(main)
    }

    private fun picture(name: String, bytes: ByteArray): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.writeBytes(bytes)
        return file
    }

    /** The stored copy of the upload the page was told about. */
    private fun stored(answer: JSONObject): ByteArray = Files.readAllBytes(TestSupport.server.storage().resolve(answer.getString("key")))

    @Test
    fun galleryPicksAreUploaded() {
        AlbumTest.PhotoStore.fill()
        page.call(main.getString(R.string.register_uploadImage), """{"compression":true,"multiple":true,"max":2,"quality":80,"resize":0}""", "img")
        val picker = TestSupport.follow(main, PictureSelectorWeChatStyleActivity::class.java).get()
        val grid = picker.findViewById<RecyclerView>(PictureR.id.picture_recycler)
        TestSupport.waitFor { grid.adapter?.itemCount == 3 && grid.childCount == 3 }
        for (position in 0..1) grid.getChildAt(position).findViewById<View>(PictureR.id.btnCheck).performClick()
        picker.findViewById<View>(PictureR.id.picture_right).performClick()
        val answer = JSONArray(page.answer("img") as String)
        assertEquals(2, answer.length())
        val sent = (0 until 2).map { stored(answer.getJSONObject(it)).toList() }.toSet()
        val shown = AlbumTest.PhotoStore.photos.take(2).map { File(it[0]).readBytes().toList() }.toSet()
        assertEquals(shown, sent)
        assertFalse(main.progressIsShowing())
    }

    @Test
    fun cameraPhotoIsUploaded() {
        page.call(main.getString(R.string.register_uploadImageFromCamera), """{"format":"","value":""}""", "cam")
        TestSupport.waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        val camera = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.pelralor.jxc.fileprovider", output.authority)
        val photo = File(Constant.PHOTO_CACHE).listFiles()!!.maxByOrNull { it.lastModified() }!!
        photo.writeBytes(byteArrayOf(9, 9, 9, 9))
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val answer = JSONArray(page.answer("cam") as String).getJSONObject(0)
        assertEquals(listOf<Byte>(9, 9, 9, 9), stored(answer).toList())
        assertTrue(answer.getString("file_url").startsWith(TestSupport.server.baseUrl()))
    }

    @Test
    fun chosenFileIsUploaded() {
        page.call(main.getString(R.string.register_uploadFile), "{}", "file")
        val chooser = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val doc = picture("report.pdf", "%PDF-1".toByteArray())
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc)))
        val answer = JSONArray(page.answer("file") as String).getJSONObject(0)
        assertEquals("%PDF-1", String(stored(answer)))
    }

    @Test
    fun uploadFailures() {
        var tokenOk: Boolean? = null
        UploadUtils.instance.getUploadToken("attachment") { _, ok -> tokenOk = ok }
        TestSupport.waitFor { tokenOk != null }
        assertTrue(tokenOk!!)

        val files = android.util.SparseArray<File>().apply { put(0, picture("c.jpg", byteArrayOf(7))) }
        main.showProgress()
        UploadUtils.instance.uploadFiles("not-issued", files, page.web.let { null }, main)
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "文件上传失败" }
        assertFalse(main.progressIsShowing())

        com.pelralor.jxc.network.NetWorkConfig.BASE_URL[3] = "http://127.0.0.1:1/"
        tokenOk = null
        UploadUtils.instance.getUploadToken("attachment") { _, ok -> tokenOk = ok }
        TestSupport.waitFor { tokenOk != null }
        assertFalse(tokenOk!!)
    }

    @Test
    fun recordingIsUploadedAndPlayed() {
        page.call(main.getString(R.string.register_recordStart), "{}", null)
        TestSupport.waitFor { File(Constant.RECORD_CACHE).listFiles()?.isNotEmpty() == true }
        val recording = File(Constant.RECORD_CACHE).listFiles()!!.maxByOrNull { it.lastModified() }!!
        recording.writeBytes("#!AMR\n".toByteArray() + ByteArray(32) { it.toByte() })
        page.call(main.getString(R.string.register_recordStop), "{}", "rec")
        val answer = JSONObject(page.answer("rec") as String)
        assertEquals(recording.length().toInt(), stored(answer).size)
        assertEquals(answer.getString("file_url"), answer.getString("url"))

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.absolutePath), ShadowMediaPlayer.MediaInfo(3000, 0))
        // as on a phone, a call that the player's state does not allow fails
        ShadowMediaPlayer.setCreateListener { _, player -> player.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        page.call(main.getString(R.string.register_audioPlay), """{"localAudioId":"1"}""", null)
        TestSupport.later(100)
        page.call(main.getString(R.string.register_audioPause), """{"localAudioId":"1"}""", null)
        page.call(main.getString(R.string.register_audioResume), """{"localAudioId":"1"}""", null)
        page.call(main.getString(R.string.register_audioPlay), """{"localAudioId":"1"}""", null)
        TestSupport.later(4000)
        page.calledByApp(main.getString(R.string.call_audio_finish))
    }
}
