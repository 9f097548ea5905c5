/*
 * Holds the server addresses and shared request settings as mutable global state, choosing the
 * base address from the stored account type.
 */
package com.pelralor.jxc.network

import com.pelralor.jxc.base.AppConfig

object NetWorkConfig {
    //基础url
    val BASE_URL = arrayOf("https://dev.erp-app.example/",
            "https://test.erp-app.example/",
            "https://staging.erp-app.example/",
            "https://erp-app.example/")

    var experience_url = "https://erp-app.example/?utm_source=APP"
    //获取验证码
    fun getFetchCaptchaUrl(phoneNum: String = "13800000000"): String {
        // The current time is appended, so each captcha request uses a different URL.
        return getBaseUrl() + "captcha/fetch_captcha?device=android&phone=$phoneNum" + "&time=${System.currentTimeMillis()}"
    }

    /**
     * 获取基础url链接
     */
    fun getBaseUrl(): String {
        // Any account type other than the four names falls back to the last entry, the same result
        // as "production".
        var retUrl = BASE_URL[3]
        when (AppConfig.loadUserAccountType()) {
            "dev" -> retUrl = BASE_URL[0]
            "test" -> retUrl = BASE_URL[1]
            "staging" -> retUrl = BASE_URL[2]
            "production" -> retUrl = BASE_URL[3]
        }
        return retUrl
    }

    var H5_URL_SUFFIX = "h5?"
    //'v1'
    var API_VERSION_V1 = "v1"

    // (账号体系)auth_token
    var AUTHENTICATION_TOKEN = ""
    // (账号体系)uid
    var UID = ""
}
