package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 设置添加菜单按钮和点击事件对象，图标样式
 */
data class SetMenuPicData(
    @SerializedName("show") var show: Boolean,
    @SerializedName("backgroundColor") var backgroundColor: String,
    @SerializedName("textColor") var textColor: String,
    @SerializedName("count") var count: Int,
    @SerializedName("items") var items: MutableList<Item>
)
