/*
 * Carries one localAudioId string, mapped by Gson to the same-named JSON key.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class AudioData(
    @SerializedName("localAudioId")
    var localAudioId: String
)
