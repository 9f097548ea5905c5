/*
 * Holds message and service strings; ConfigURLData nests it under its data key.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("message")
    var message: String,
    @SerializedName("service")
    var service: String
)
