/*
 * Body for a password reset by mobile number; Gson writes each field under its snake_case key.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class ResetPassWordRequest(
    @SerializedName("mobile")
    var mobile: String,
    @SerializedName("new_password")
    var new_password: String,
    @SerializedName("confirm_password")
    var confirm_password: String
)
