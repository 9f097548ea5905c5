/*
 * Holds a switchable server environment and sends the app's account-related HTTP requests through
 * OkGo. resetRequestApiType reads the stored account type and swaps base_url and webview_url
 * together, so it has to run before a request for that request to reach the chosen environment.
 * Each request method builds its path from base_url and the apiVersion argument, tags the request
 * with its own TAG_ constant so it can be found or cancelled by tag, and hands the parsed result
 * to the given JsonCallBack. Sign-out is the one request that adds an Authorization header, built
 * from the stored token and uid.
 */
package com.pelralor.jxc.http

import com.lzy.okgo.OkGo
import com.pelralor.jxc.base.AppConfig
import com.pelralor.jxc.constant.Constant
import com.pelralor.jxc.entity.CreateUserInfoRequest
import com.pelralor.jxc.entity.CreateUserInfoResponse
import com.pelralor.jxc.entity.GetShareUrlResponse
import com.pelralor.jxc.entity.JcxLoginResponse
import com.pelralor.jxc.entity.OnlyStatusResponse
import com.pelralor.jxc.entity.ResetPassWordRequest
import com.pelralor.jxc.entity.SignOutAppRequest
import com.pelralor.jxc.entity.VerifyMobileResponse
import com.pelralor.jxc.utils.SPUtils

object HttpConstant {
    @JvmField
    var UID = ""
    @JvmField
    var AUTHENTICATION_TOKEN = ""

    @JvmField
    var API_VERSION_V1 = "v1"

    @JvmField
    var BASE_DEV_URL = "https://dev.inventory.example"
    @JvmField
    var BASE_TEST_URL = "https://test.inventory.example"
    @JvmField
    var BASE_STAGING_URL = "https://staging.inventory.example"
    @JvmField
    var BASE_PRODUCTION_URL = "https://inventory.example"

    @JvmField
    var WEBVIEW_DEV_URL = "https://dev.inventory.example/h5?"
    @JvmField
    var WEBVIEW_TEST_URL = "https://test.inventory.example/h5?"
    @JvmField
    var WEBVIEW_STAGING_URL = "https://staging.inventory.example/h5?"
    @JvmField
    var WEBVIEW_PRODUCTION_URL = "https://inventory.example/h5?"

    /**
     * Starts at production and keeps that value until resetRequestApiType picks another
     * environment.
     */
    @JvmField
    var base_url = BASE_PRODUCTION_URL
    @JvmField
    var webview_url = WEBVIEW_PRODUCTION_URL
    /**
     * This URL is fixed and is not switched by resetRequestApiType.
     */
    @JvmField
    var experience_url = "https://inventory.example/?utm_source=APP"

    /**
     * Each request method below passes exactly one of these tags, and each tag's value is the same
     * as its name.
     */
    @JvmField
    var TAG_GET_TOKEN_LOGIN = "TAG_GET_TOKEN_LOGIN"
    @JvmField
    var TAG_VERIFY_MOBILE = "TAG_VERIFY_MOBILE"
    @JvmField
    var TAG_GET_MESSAGE_CODE = "TAG_GET_MESSAGE_CODE"
    @JvmField
    var TAG_VERIFY_MESSAGE_CODE = "TAG_VERIFY_MESSAGE_CODE"
    @JvmField
    var TAG_CREATE_USER_INFO = "TAG_CREATE_USER_INFO"
    @JvmField
    var TAG_RESET_PASS_WORD = "TAG_RESET_PASS_WORD"
    @JvmField
    var TAG_GET_SHARE_URL = "TAG_GET_SHARE_URL"
    @JvmField
    var TAG_SIGN_OUT_APP = "TAG_SIGN_OUT_APP"

    fun resetRequestApiType() {
        // There is no else branch, so an unmatched value such as an empty string leaves both URLs
        // as they were. The previous environment, or production at first, stays in effect.
        when (AppConfig.loadUserAccountType()) {
            "staging" -> {
                base_url = BASE_STAGING_URL
                webview_url = WEBVIEW_STAGING_URL
            }
            "dev" -> {
                base_url = BASE_DEV_URL
                webview_url = WEBVIEW_DEV_URL
            }
            "test" -> {
                base_url = BASE_TEST_URL
                webview_url = WEBVIEW_TEST_URL
            }
            "production" -> {
                base_url = BASE_PRODUCTION_URL
                webview_url = WEBVIEW_PRODUCTION_URL
            }
        }
    }

    /**
     * Only builds a URL and sends nothing. The phone number is appended without encoding. The time
     * parameter is the current millisecond clock, so two calls never return the same string: a
     * call at 1000 ms ends in "&time=1000".
     */
    fun getFetchCaptchaUrl(phoneNum: String = "13000000000"): String {
        return "${base_url}/captcha/fetch_captcha?device=android&phone=" + phoneNum + "&time=" + System.currentTimeMillis()
    }

    /**
     * The credentials go as form parameters, and device is always sent as "android".
     */
    fun getTokenLogin(apiVersion: String,
                      mobile: String,
                      password: String,
                      clientId: String,
                      callBack: JsonCallBack<JcxLoginResponse>) {
        // The API version is placed in the path, so callers must pass a value such as
        // API_VERSION_V1.
        OkGo.post<JcxLoginResponse>("${base_url}/api/${apiVersion}/users/login.json")
                .params("mobile", mobile)
                .params("password", password)
                .params("client_id", clientId)
                .params("device", "android")
                .tag(TAG_GET_TOKEN_LOGIN)
                .execute(callBack)
    }

    fun verifyMobile(apiVersion: String,
                     mobile: String,
                     callBack: JsonCallBack<VerifyMobileResponse>) {
        OkGo.post<VerifyMobileResponse>("${base_url}/api/${apiVersion}/users/verify_mobile.json")
                .params("mobile", mobile)
                .tag(TAG_VERIFY_MOBILE)
                .execute(callBack)
    }

    fun getMessageCode(apiVersion: String,
                       mobile: String,
                       callBack: JsonCallBack<OnlyStatusResponse>) {
        // Because this is a GET, mobile is sent in the query string rather than the body.
        OkGo.get<OnlyStatusResponse>("${base_url}/api/${apiVersion}/users/get_code.json")
                .params("mobile", mobile)
                .tag(TAG_GET_MESSAGE_CODE)
                .execute(callBack)
    }

    fun verifyMessageCode(apiVersion: String,
                          mobile: String,
                          msgCode: String,
                          callBack: JsonCallBack<OnlyStatusResponse>) {
        // Sends the code the user typed together with the mobile number, so the server can match
        // it against the code issued by getMessageCode.
        OkGo.post<OnlyStatusResponse>("${base_url}/api/${apiVersion}/users/verify_code.json")
                .params("mobile", mobile)
                .params("code", msgCode)
                .tag(TAG_VERIFY_MESSAGE_CODE)
                .execute(callBack)
    }

    fun createUserInfo(apiVersion: String,
                       request: CreateUserInfoRequest,
                       callBack: JsonCallBack<CreateUserInfoResponse>) {
        // Registration posts to the orgs endpoint. register_way is a constant, while every other
        // field is copied from the request object unchanged.
        OkGo.post<CreateUserInfoResponse>("${base_url}/api/${apiVersion}/orgs.json")
                .params("mobile", request.mobile)
                .params("name", request.name)
                .params("user_name", request.user_name)
                .params("password", request.password)
                .params("confirm_password", request.confirm_password)
                .params("client_id", request.clientId)
                .params("device", request.device)
                .params("register_way", "ikjxc_app")
                .tag(TAG_CREATE_USER_INFO)
                .execute(callBack)
    }

    fun resetPassWord(apiVersion: String,
                      request: ResetPassWordRequest,
                      callBack: JsonCallBack<OnlyStatusResponse>) {
        // Uses PUT, and sends no Authorization header, so the server identifies the account only
        // by mobile.
        OkGo.put<OnlyStatusResponse>("${base_url}/api/${apiVersion}/users/reset_password.json")
                .params("mobile", request.mobile)
                .params("new_password", request.new_password)
                .params("confirm_password", request.confirm_password)
                .tag(TAG_RESET_PASS_WORD)
                .execute(callBack)
    }

    fun getShareUrl(apiVersion: String, callBack: JsonCallBack<GetShareUrlResponse>) {
        // Unlike the other paths, this one has no .json suffix and carries no parameters.
        OkGo.get<GetShareUrlResponse>("${base_url}/api/${apiVersion}/home/share_url")
                .tag(TAG_GET_SHARE_URL)
                .execute(callBack)
    }

    fun signOutApp(apiVersion: String,
                   request: SignOutAppRequest,
                   callBack: JsonCallBack<OnlyStatusResponse>) {
        // The header reads the token and uid from SPUtils at call time, not from the UID or
        // AUTHENTICATION_TOKEN fields. For a token "abc" and uid "42" it yields "Token
        // token=abc,uid=42".
        OkGo.delete<OnlyStatusResponse>("${base_url}/api/${apiVersion}/users/delete_client_id.json")
                .params("client_id", request.client_id)
                .params("device", request.device)
                .headers("Authorization", "Token token=" + SPUtils.loadString(Constant.KEY_LOGIN_USER_TOKEN) + ",uid=" + SPUtils.loadString(Constant.KEY_LOGIN_USER_UID))
                .tag(TAG_SIGN_OUT_APP)
                .execute(callBack)
    }

}
