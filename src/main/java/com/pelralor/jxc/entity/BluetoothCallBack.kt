/*
 * Pairs a code and a message, both strings, mapped by Gson to JSON.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class BluetoothCallBack(
    @SerializedName("code")
    var code: String,
    @SerializedName("message")
    var message: String
)
