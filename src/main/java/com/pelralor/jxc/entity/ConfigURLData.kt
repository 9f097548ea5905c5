/*
 * Wraps an Int code with a nested Data object, which Gson fills from the data key.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class ConfigURLData(
    @SerializedName("code")
    var code: Int,
    @SerializedName("data")
    var `data`: Data
)
