/*
 * Bridge response callback whose onResult ignores the returned data.
 */
package com.pelralor.jxc

import com.pelralor.jxc.views.AKWebView

object RightClickCallback : AKWebView.WVJBResponseCallback {
    override fun onResult(data: Any?) {
        // `do nothing`
    }
}
