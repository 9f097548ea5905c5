/*
 * Sign-out body; device is sent as "android" unless the caller passes another value.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class SignOutAppRequest(
    @SerializedName("client_id")
    var client_id: String,
    @SerializedName("device")
    var device: String = "android"
)
