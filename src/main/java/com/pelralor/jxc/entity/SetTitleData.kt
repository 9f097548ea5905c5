package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 设置顶部标题对象
 */
data class SetTitleData(@SerializedName("title") var title: String)
