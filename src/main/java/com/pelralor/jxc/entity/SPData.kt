package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * sp 本地存储的数据对象
 */
data class SPData(@SerializedName("key") var key: String, @SerializedName("value") var value: String)
