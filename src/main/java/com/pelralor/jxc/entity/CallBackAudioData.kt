/*
 * Holds id, duration and url as strings, bound by Gson to same-named keys.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class CallBackAudioData(
    @SerializedName("id")
    var id: String,
    @SerializedName("duration")
    var duration: String,
    @SerializedName("url")
    var url: String
)
