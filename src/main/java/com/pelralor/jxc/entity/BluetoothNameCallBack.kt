/*
 * Holds a nullable name and an Int isOpen, mapped by Gson to JSON.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class BluetoothNameCallBack(
    @SerializedName("name")
    var name: String?,
    @SerializedName("isOpen")
    var isOpen: Int
)
