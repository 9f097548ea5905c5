/*
 * Bridge response callback that only logs a debug line when the audio playback result comes back.
 */
package com.pelralor.jxc

import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.views.AKWebView

object AudioFinishCallback : AKWebView.WVJBResponseCallback {


    override fun onResult(data: Any?) {
        LogUtils.d("device.audio.onPlayEnd==播放音频好了")
    }
}
