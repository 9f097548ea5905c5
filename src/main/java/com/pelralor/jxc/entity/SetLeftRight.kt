package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 自定义顶部左右按钮对象
 */
data class SetLeftRight(
    @SerializedName("show") var show: Boolean,
    @SerializedName("control") var control: Boolean,
    @SerializedName("text") var text: String,
    @SerializedName("num") var num: Int
)
