/*
 * Wraps a single nullable name, mapped by Gson to the JSON key name.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class BluetoothNameCallSelect(
    @SerializedName("name")
    var name: String?,
    )
