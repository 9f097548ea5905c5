/*
 * Shows short or long toasts on the application context, so callers need no activity. Null or
 * empty text shows nothing, while a resource id is shown as given.
 */
package com.pelralor.jxc.utils

import android.widget.Toast

import com.pelralor.jxc.AKApplication

object ToastUtils {
    @JvmStatic
    fun showToast(msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(AKApplication.instance, msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(resId: Int) {
        Toast.makeText(AKApplication.instance, resId, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showLongToast(msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(AKApplication.instance, msg, Toast.LENGTH_LONG).show()
    }
}
