package com.pelralor.jxc

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.utils.ToastUtils

/**
 * Only errors reach the user as a toast; success, cancel and start are just logged.
 */
class MainActivityPerformShare11 : UMShareListener {
    override fun onResult(p0: SHARE_MEDIA?) {
        LogUtils.d("分享成功")
    }

    override fun onCancel(p0: SHARE_MEDIA?) {
       LogUtils.d("分享已取消")
    }

    override fun onStart(p0: SHARE_MEDIA?) {
        LogUtils.d("分享开始")
    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
        ToastUtils.showToast("分享错误" + p1?.message)
    }
}
