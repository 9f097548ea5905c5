package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 状态回调数据
 */
data class Status(@SerializedName("code") var code: Int = 0,  @SerializedName("message") var message: String = "网络连接错误")
