/*
 * Gson request body with keys client_id and device, where client_id may be null and device
 * defaults to "android".
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class SignOutAppBody(
    @SerializedName("client_id")
    var client_id: String?,
    @SerializedName("device")
    var device: String = "android"
)
