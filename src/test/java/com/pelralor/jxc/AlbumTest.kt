/*
 * Robolectric tests of the album picker and the image upload helpers. PhotoStore answers
 * MediaStore queries: fill writes three small PNGs to the cache directory, lists them under two
 * buckets and registers the provider for the MediaStore authority. The picker tests check folder
 * switching, the selection limit, the saved result and opening with no extras. The upload tests
 * give UploadImageUtil mixes of already uploaded, missing, fresh and unreachable files and record
 * its callbacks in Listener.
 */
package com.pelralor.jxc

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelralor.jxc.entity.UploadFileModel
import com.pelralor.jxc.utils.JsonUtils
import com.pelralor.jxc.utils.UploadUtils
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.solrilio.OnUploadFinishListener
import com.solrilio.UIBottomPopupView
import com.solrilio.UploadImageUtil
import com.solrilio.album.AlbumActivity
import com.solrilio.album.AlbumSelectInfo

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

import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    /**
     * A getter, so each read returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The device's pictures as MediaStore lists them (path and folder), with the columns asked for. */
    class PhotoStore : ContentProvider() {
        override fun onCreate() = true

        /** Every query comes here; a paging one (the gallery picker's) asks for "<limit> offset <offset>". */
        override fun query(uri: Uri, projection: Array<out String>?, queryArgs: Bundle?, signal: CancellationSignal?): Cursor =
            rows(projection, queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_LIMIT))

        // This form ignores selection and sort and returns every row in list order, so a
        // DATE_ADDED DESC request is not applied.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            rows(projection, null)

        private fun rows(projection: Array<out String>?, page: String?): Cursor =
            MatrixCursor(projection).apply {
                // A page of "2 offset 1" gives limit 2 and offset 1, so rows 1 and 2; with no page
                // the limit is the list size and the offset 0, so every row.
                val (limit, offset) = page?.split(" offset ")?.map { it.toInt() } ?: listOf(photos.size, 0)
                // withIndex comes before drop so each row keeps its place in the whole list, which
                // keeps _ID at index plus one across pages.
                photos.withIndex().drop(offset).take(limit).forEach { (i, row) ->
                    val (path, bucket) = row
                    // Values follow the projection's column order, and any column not named below
                    // gets 0.
                    addRow(projection!!.map {
                        when (it) {
                            MediaStore.MediaColumns._ID -> i + 1L
                            MediaStore.MediaColumns.DATA -> path
                            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> bucket
                            // The bucket id is the bucket name's hash, so both Camera pictures
                            // share one id.
                            MediaStore.MediaColumns.BUCKET_ID -> bucket.hashCode().toLong()
                            MediaStore.MediaColumns.DISPLAY_NAME -> File(path).name
                            MediaStore.MediaColumns.MIME_TYPE -> "image/png"
                            MediaStore.MediaColumns.SIZE -> File(path).length()
                            // Width and height match the 40 by 30 bitmaps that photo writes.
                            MediaStore.MediaColumns.WIDTH -> 40
                            MediaStore.MediaColumns.HEIGHT -> 30
                            MediaStore.Files.FileColumns.MEDIA_TYPE -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                            else -> 0
                        }
                    })
                }
            }

        // Writes are not supported: insert returns null, and delete and update report no rows.
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Shared by all tests; each entry is the file path then the bucket name, and fill
             * clears it so every test starts with the same three rows.
             */
            val photos = ArrayList<Array<String>>()

            /** Three pictures in two folders, as the device's store lists them. */
            fun fill() {
                photos.clear()
                // The index names the files p0 to p2, and the colours differ so the three PNGs
                // differ in content.
                listOf("Camera" to Color.RED, "Camera" to Color.GREEN, "Shop" to Color.BLUE).forEachIndexed { i, (bucket, color) ->
                    photos.add(arrayOf(photo("p$i.png", color).path, bucket))
                }
                // Registering under MediaStore.AUTHORITY sends the app's MediaStore queries to
                // this provider.
                Robolectric.setupContentProvider(PhotoStore::class.java, MediaStore.AUTHORITY)
            }

            fun photo(name: String, color: Int): File {
                // Writes a 40 by 30 one-colour PNG into the cache directory, replacing any earlier
                // file of that name, and returns the file.
                val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
                val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                return file
            }
        }
    }

    @Before
    fun setUp() {
        TestSupport.setUp()
        PhotoStore.fill()
    }

    @Test
    fun foldersPickPastTheLimitAndSave() {
        // Allows two picks and starts with an empty selection.
        val intent = Intent(app, AlbumActivity::class.java)
            .putExtra(AlbumActivity.MAX_SIZE, 2)
            .putParcelableArrayListExtra(AlbumActivity.SELECTED_LIST, ArrayList<AlbumSelectInfo>())
        val album = Robolectric.buildActivity(AlbumActivity::class.java, intent).setup().get()
        val grid = album.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the grid shows 4 items for the three pictures, with the catch-all folder
        // title shown.
        TestSupport.waitFor { (grid.adapter?.itemCount ?: 0) == 4 }
        assertEquals("所有图片", album.findViewById<TextView>(R.id.txtAlbumFolder).text)

        album.findViewById<View>(R.id.txtAlbumFolder).performClick()
        assertTrue(album.findViewById<UIBottomPopupView>(R.id.popBottom).isShow)
        val folders = album.findViewById<ListView>(R.id.listView)
        // Three folder rows, and position 2 is the Shop folder.
        assertEquals(3, folders.adapter.count)
        folders.adapter.getView(2, null, folders).performClick()
        assertEquals("Shop", album.findViewById<TextView>(R.id.txtAlbumFolder).text)
        // Shop has one picture and the grid shows 2 items, one more than its pictures, just as the
        // catch-all view showed 4 for 3.
        assertEquals(2, grid.adapter!!.itemCount)
        assertFalse(album.findViewById<UIBottomPopupView>(R.id.popBottom).isShow)
        // Switches back to the catch-all folder so positions 1 to 3 cover all three pictures.
        folders.adapter.getView(0, null, folders).performClick()

        TestSupport.later()
        // Clicks three pictures, one more than MAX_SIZE 2 allows, so the limit toast appears and
        // the count stays at 2.
        for (position in 1..3) {
            grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            TestSupport.later()
        }
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择(2)张", album.findViewById<TextView>(R.id.txtSelectCount).text)

        // Saving finishes with RESULT_OK, and both returned picks point to files that exist.
        album.findViewById<View>(R.id.txt_save).performClick()
        TestSupport.waitFor { album.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(album).resultCode)
        val picks = shadowOf(album).resultIntent.getParcelableArrayListExtra<AlbumSelectInfo>(AlbumActivity.SELECTED_LIST)!!
        assertEquals(2, picks.size)
        picks.forEach { assertTrue(File(it.localPath).exists()) }
    }

    /** Records what UploadImageUtil tells its listener. */
    private class Listener : OnUploadFinishListener {
        /**
         * ok stays null until either callback fires, which the tests poll for; list and single
         * keep the latest value passed in.
         */
        var list: ArrayList<UploadFileModel>? = null
        var single: UploadFileModel? = null
        var ok: Boolean? = null
        override fun onUploadFinish(list: ArrayList<UploadFileModel>?, isSuccess: Boolean) {
            this.list = list
            ok = isSuccess
        }

        override fun onUpload(fileModel: UploadFileModel?, isSuccess: Boolean) {
            single = fileModel
            ok = isSuccess
        }
    }

    @Test
    fun batchUploadKeepsUploadedItemsAndSkipsMissingFiles() {
        val fresh = PhotoStore.photo("new.png", Color.BLACK)
        // The first pick's local file is absent but its last value is already an http URL, the
        // second's files are all missing, and the third is a real file.
        val picks = arrayListOf(
            AlbumSelectInfo(5, "old.png", File(app.cacheDir, "gone.png").path, "http://127.0.0.1/files/old.png"),
            AlbumSelectInfo(0, "gone.png", File(app.cacheDir, "gone2.png").path, "/sdcard/gone2.png"),
            AlbumSelectInfo(0, "new.png", fresh.path, fresh.path)
        )
        val batch = Listener()
        UploadImageUtil.updateImages(app, picks, batch)
        TestSupport.waitFor { batch.ok != null }
        // The batch still succeeds with 2 items: the existing URL kept unchanged first, then the
        // fresh file uploaded to the server; the missing file is dropped.
        assertTrue(batch.ok!!)
        assertEquals(2, batch.list!!.size)
        assertEquals("http://127.0.0.1/files/old.png", batch.list!![0].file_url)
        assertTrue(batch.list!![1].file_url.startsWith(TestSupport.server.baseUrl() + "/files/"))

        val single = Listener()
        // A single upload of a file that does not exist reports failure.
        UploadImageUtil.updateImage(app, AlbumSelectInfo(0, "missing", "/nowhere/x.png", "/nowhere/x.png"), single)
        TestSupport.waitFor { single.ok != null }
        assertFalse(single.ok!!)

        // parseQiNiuJson takes file_url from the JSON, not from the local path given with it.
        val parsed = JsonUtils.parseQiNiuJson(JSONObject("""{"id":1,"etag":"e","name":"k.png","bucket":"b","type":"image","key":"k","file_url":"http://127.0.0.1/files/k","size":3}"""), "/sdcard/k.png")
        assertEquals("http://127.0.0.1/files/k", parsed.file_url)
    }

    @Test
    fun emptyOrLostUploadsStillAnswer() {
        val none = Listener()
        // An empty list still gets one answer, and it is success.
        UploadImageUtil.updateImages(app, arrayListOf(), none)
        TestSupport.waitFor { none.ok != null }
        assertTrue(none.ok!!)

        // Points the upload configuration at port 1 on localhost over plain http, so uploads
        // cannot connect; both the batch and single call must then answer with failure rather than
        // never answering.
        UploadUtils.qiniuConfiguration = Configuration.Builder().zone(FixedZone(arrayOf("127.0.0.1:1"))).useHttps(false).build()
        val fresh = PhotoStore.photo("lost.png", Color.BLACK)
        val batch = Listener()
        UploadImageUtil.updateImages(app, arrayListOf(AlbumSelectInfo(0, "lost.png", fresh.path, fresh.path)), batch)
        TestSupport.waitFor { batch.ok != null }
        assertFalse(batch.ok!!)
        val single = Listener()
        UploadImageUtil.updateImage(app, AlbumSelectInfo(0, "lost.png", fresh.path, fresh.path), single)
        TestSupport.waitFor { single.ok != null }
        assertFalse(single.ok!!)
    }

    @Test
    fun albumOpensWithoutASelectedList() {
        // The second activity is built with no intent extras, so neither MAX_SIZE nor
        // SELECTED_LIST is present, yet it must load and allow a pick.
        Robolectric.buildActivity(AlbumActivity::class.java, Intent(app, AlbumActivity::class.java).putExtra(AlbumActivity.MAX_SIZE, 2)).setup()
        val album = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        val grid = album.findViewById<RecyclerView>(R.id.recyclerView)
        TestSupport.waitFor { (grid.adapter?.itemCount ?: 0) == 4 }
        TestSupport.later()
        // One pick shows a count of 1.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("已选择(1)张", album.findViewById<TextView>(R.id.txtSelectCount).text)
    }
}
