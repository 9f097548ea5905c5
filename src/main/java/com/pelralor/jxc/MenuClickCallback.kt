/*
 * Bridge response callback that only logs a debug line when the result comes back.
 */
package com.pelralor.jxc

import com.pelralor.jxc.utils.LogUtils
import com.pelralor.jxc.views.AKWebView

object MenuClickCallback : AKWebView.WVJBResponseCallback {

    override fun onResult(data: Any?) {

        LogUtils.d("callHandler")
    }
}
