/*
 * Handles the result of an upload-token request, given as a two-argument function. On success, the
 * response string goes with the pending files to uploadFile2QiNiu. On any failure it shows a
 * toast. Each path ends by calling dismissProgress on the activity.
 */
package com.pelralor.jxc

import android.util.SparseArray

import com.pelralor.jxc.entity.QiNiuResponse
import com.pelralor.jxc.entity.UploadImageBean
import com.pelralor.jxc.utils.GsonUtil
import com.pelralor.jxc.utils.ToastUtils
import com.pelralor.jxc.utils.UploadUtils
import com.pelralor.jxc.views.AKWebView

class UploadTokenCallback(private val activity: MainActivity, private val fileList: SparseArray<QiNiuResponse>, private val callback: AKWebView.WVJBResponseCallback?) : Function2<Boolean, String?, Unit> {

    override fun invoke(isSuccess: Boolean, response: String?) {
        if (isSuccess) {
            if (response != null) {
                // The response string is passed as the upload credential, with "attachment" as the
                // third argument; the lambda below runs when that upload ends.
                UploadUtils.getInstance().uploadFile2QiNiu(fileList, response, "attachment")
                { success, bean ->
                    if (success) {
                        val entity = ArrayList<UploadImageBean>()
                        // Walks positions 0 until bean.size() and copies key, type, name, size and
                        // file_url from each result into an UploadImageBean, keeping their order.
                        for (i in 0 until bean.size()) {
                            val item = bean[i]
                            // 跳过没有上传结果的位置
                            if (item != null) {
                                val key = item.key
                                val type = item.type
                                val name = item.name
                                val size = item.size
                                val fileurl = item.file_url
                                entity.add(UploadImageBean(key, type, name, size, fileurl))
                            }
                        }
                        val st = "----:" + GsonUtil.getInstance().gsonString(entity)
                        // Prints the JSON to standard output with a "----:" prefix; the callback
                        // gets the same JSON without it.
                        println(st)
                        if (callback != null) {
                            // The page gets a JSON array with one object per upload result; it
                            // gets nothing when the upload fails.
                            callback.onResult(GsonUtil.getInstance().gsonString(entity))
                        }
                    } else {
                        ToastUtils.showToast("文件上传失败")
                    }
                    activity.dismissProgress()
                }
                // Returns so the failure toast below is not also shown; the upload lambda calls
                // dismissProgress itself.
                return
            }
        }
        // Reached when the token request failed or gave no response.
        ToastUtils.showToast("文件上传失败")
        activity.dismissProgress()
    }
}
