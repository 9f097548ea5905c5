package com.pelralor.jxc

import com.pelralor.jxc.views.AKWebView

/**
 * Bridge reply is ignored on purpose.
 */
object MainActivityHandler11 : AKWebView.WVJBResponseCallback {


    override fun onResult(data: Any?) {

    }
}
