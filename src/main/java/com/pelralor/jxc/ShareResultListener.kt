/*
 * Share listener that only logs start, success and cancel, and shows a toast for errors.
 */
package com.pelralor.jxc

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.ToastUtils

class ShareResultListener : UMShareListener {
    override fun onResult(platform: SHARE_MEDIA?) {
        LogUtils.d("分享成功")
    }

    override fun onCancel(platform: SHARE_MEDIA?) {
       LogUtils.d("分享已取消")
    }

    override fun onStart(platform: SHARE_MEDIA?) {
        LogUtils.d("分享开始")
    }

    override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
        // Errors are the only outcome the user sees; the toast text adds the throwable's message.
        ToastUtils.showToast("分享错误" + throwable?.message)
    }
}
