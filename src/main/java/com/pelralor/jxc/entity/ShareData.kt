package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 分享参数对象
 */
data class ShareData(
    @SerializedName("type") var type: Int,
    @SerializedName("url") var url: String,
    @SerializedName("title") var title: String,
    @SerializedName("content") var content: String,
    @SerializedName("image") var image: String
)
