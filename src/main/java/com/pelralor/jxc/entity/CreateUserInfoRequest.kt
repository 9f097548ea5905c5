/*
 * Gson request body for creating a user account; each property is sent under the JSON key in its
 * SerializedName, and device is sent as android unless the caller sets it.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class CreateUserInfoRequest(
    @SerializedName("mobile") var mobile: String, //手机号
    @SerializedName("name") var name: String, //名字
    @SerializedName("user_name") var user_name: String, //用户或者帐号
    @SerializedName("password") var password: String,
    @SerializedName("confirm_password") var confirm_password: String,
    @SerializedName("clientId") var clientId: String,
    @SerializedName("device") var device: String = "android"
)
