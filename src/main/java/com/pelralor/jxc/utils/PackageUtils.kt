package com.pelralor.jxc.utils

import android.content.Context

class PackageUtils {
    companion object {
        val instance = PackageUtils()
    }

    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}

/** The version name as a number: "1.3.4" gives 134; a name that is no number gives 0. */
fun getVersionCode(versionName: String): Int = versionName.replace(".", "").toIntOrNull() ?: 0
