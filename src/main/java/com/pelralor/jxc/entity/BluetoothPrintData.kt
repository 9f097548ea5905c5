/*
 * Carries data and type strings plus Int fontSize and width, mapped by Gson to same-named JSON
 * keys.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class BluetoothPrintData(
    @SerializedName("data")
    var data: String,
    @SerializedName("type")
    var type: String,
    @SerializedName("fontSize")
    var fontSize: Int,
    @SerializedName("width")
    var width: Int,
)
