@file:JvmName("BaseExt")

package com.pelralor.jxc.base

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.webkit.MimeTypeMap

import com.pelralor.jxc.utils.ToastUtils

/** Empty, blank or the text "null" (what toString() makes of a missing value). */
fun isEEmpty(str: String?): Boolean = str == null || str.isBlank() || str == "null"

/**
 * The separate JVM name stops this from clashing with the top-level function of the same signature
 * in BaseExt.
 */
@JvmName("isEEmptyExt")
fun String?.isEEmpty(): Boolean = isEEmpty(this)

fun isSame(str1: String?, str2: String?): Boolean = str1 == str2

@JvmName("isSameExt")
fun String?.isSame(other: String?): Boolean = isSame(this, other)

/** An 11 digit mainland mobile number; anything else is refused with a toast. */
fun isPhoneNumOK(phone: String?): Boolean {
    if (isEEmpty(phone)) {
        ToastUtils.showToast("请输入手机号")
        return false
    }
    // Only a 1 followed by exactly ten digits passes. Ten or twelve digits, or a leading 2, fail.
    if (!Regex("^1\\d{10}$").matches(phone!!)) {
        ToastUtils.showToast("请输入正确的手机号")
        return false
    }
    return true
}

@JvmName("isPhoneNumOKExt")
fun String?.isPhoneNumOK(): Boolean = isPhoneNumOK(this)

/**
 * 6 to 16 characters; with checkRule (a new password) it must hold letters and digits both.
 * Each refusal is toasted.
 */
fun isPasswordOK(password: String?, checkRule: Boolean): Boolean {
    if (isEEmpty(password)) {
        ToastUtils.showToast("请输入密码")
        return false
    }
    // Length counts UTF-16 units. 6 and 16 both pass, 5 and 17 fail.
    if (password!!.length < 6 || password.length > 16) {
        ToastUtils.showToast("密码长度为6-16位")
        return false
    }
    // isLetter and isDigit accept any Unicode letter or digit, not only ASCII.
    if (checkRule && !(password.any { it.isLetter() } && password.any { it.isDigit() })) {
        ToastUtils.showToast("密码须同时包含字母和数字")
        return false
    }
    return true
}

@JvmName("isPasswordOKExt")
fun String?.isPasswordOK(checkRule: Boolean): Boolean = isPasswordOK(this, checkRule)

fun checkEmail(email: String?): Boolean =
    email != null && Regex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$").matches(email)

/** Dims (alpha below 1) or restores the window behind a popup. */
fun changeWindowAlpha(activity: Activity, alpha: Float) {
    val params = activity.window.attributes
    params.alpha = alpha
    activity.window.attributes = params
}

/** Hands the file at url to an app that can show it. */
fun openThirdFileWithUrl(url: String?, activity: Activity) {
    if (isEEmpty(url)) {
        ToastUtils.showToast("文件地址有误")
        return
    }
    val extension = MimeTypeMap.getFileExtensionFromUrl(url)
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(Uri.parse(url), type)
    // NEW_TASK keeps the viewer in its own task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        ToastUtils.showToast("未找到可以打开此文件的应用")
    }
}

/** A click that ignores further clicks within time milliseconds. */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    // lastClick belongs to this listener only, so each view keeps its own timer.
    var lastClick = -1L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime ignores wall-clock changes. With time 600, a click at exactly 600 ms is
        // dropped and one at 601 ms runs.
        if (lastClick < 0 || now - lastClick > time) {
            lastClick = now
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}
