/*
 * Uploads run in two steps. getUploadToken asks the server for a Qiniu token on an IO thread and
 * answers on the main thread, and the caller then passes that token to uploadFiles. uploadFiles
 * starts one put per file and counts the answers in local variables, closing the batch when the
 * last one arrives.
 */
package com.pelralor.jxc.utils

import android.util.SparseArray

import com.pelralor.jxc.AKApplication.Companion.gson
import com.pelralor.jxc.base.BaseActivity
import com.pelralor.jxc.entity.UploadFileModel
import com.pelralor.jxc.network.NetWorkUtil
import com.pelralor.jxc.views.AKWebView
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

/** The page's uploads: a token from the server, then every file to Qiniu. */
class UploadUtils private constructor() {
    companion object {
        val instance = UploadUtils()

        /** Where Qiniu uploads go; the default is the SDK's own. */
        @JvmField
        var qiniuConfiguration: Configuration = Configuration.Builder().build()
    }

    fun getUploadToken(fileType: String, callback: (String?, Boolean) -> Unit) {
        // The token is read from the "uptoken" key of the response body; an empty value counts as
        // failure and also shows the failure toast.
        NetWorkUtil.instance.initRetrofit(false)
            .getUploadQiNiuToken(fileType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ body ->
                val token = JsonUtils.getJsonByKey(body.string(), "uptoken")
                if (token.isEmpty()) ToastUtils.showToast("文件上传失败")
                callback(token, token.isNotEmpty())
            }, { e ->
                LogUtils.e(e.message)
                ToastUtils.showToast("文件上传失败")
                // A failed request passes null rather than an empty token.
                callback(null, false)
            })
    }

    /** Uploads each file; the page gets the JSON list of them once all have answered. */
    fun uploadFiles(token: String?, files: SparseArray<File>, callback: AKWebView.WVJBResponseCallback?, activity: BaseActivity) {
        // With no files, the progress is dismissed and the page callback never runs.
        if (files.size() == 0) {
            activity.dismissProgress()
            return
        }
        val uploadManager = UploadManager(qiniuConfiguration)
        // Each upload carries the custom variable x:attachment_type set to "attachment".
        val options = UploadOptions(hashMapOf("x:attachment_type" to "attachment"), null, false, null, null)
        val results = ArrayList<UploadFileModel>()
        var answered = 0
        var failed = false
        for (i in 0 until files.size()) {
            uploadManager.put(files.valueAt(i), null, token, { key, info, response ->
                answered++
                if (info.isOK && response != null) {
                    LogUtils.d("$key\r\n $info\r\n $response")
                    // Results are added in the order the answers arrive, which need not be the
                    // order of the files.
                    results.add(gson.fromJson(response.toString(), UploadFileModel::class.java))
                } else {
                    failed = true
                    LogUtils.e(info.toString())
                }
                // Only the last answer closes the batch. With three files where one fails, the
                // page receives a list of two and the failure toast shows. When no upload
                // succeeds, the page callback is not called, but the progress is still dismissed.
                if (answered == files.size()) {
                    if (failed) ToastUtils.showToast("文件上传失败")
                    if (results.isNotEmpty()) callback?.onResult(gson.toJson(results))
                    activity.dismissProgress()
                }
            }, options)
        }
    }
}
