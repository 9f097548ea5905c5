package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 打开相册选择
 */
data class AlbumData(
    @SerializedName("compression")
    var compression: Boolean,
    @SerializedName("multiple")
    var multiple: Boolean,
    @SerializedName("max")
    var max: Int,
    @SerializedName("quality")
    var quality: Int,
    @SerializedName("resize")
    var resize: Int,
)
