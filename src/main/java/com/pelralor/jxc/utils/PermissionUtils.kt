/*
 * Drops null entries, asks for the rest at runtime through AndPermission, and calls the callback
 * with true when they are granted or false when they are denied; instance gives one shared object.
 */
package com.pelralor.jxc.utils

import android.app.Activity

import com.yanzhenjie.permission.AndPermission

/** Asks for runtime permissions and answers whether all were granted. */
class PermissionUtils {
    companion object {
        val instance = PermissionUtils()
    }

    fun checkPermissions(activity: Activity, permissions: Array<String?>, callback: (Boolean) -> Unit) {
        AndPermission.with(activity)
            .runtime()
            .permission(*permissions.filterNotNull().toTypedArray())
            .onGranted { callback(true) }
            .onDenied { callback(false) }
            .start()
    }
}
