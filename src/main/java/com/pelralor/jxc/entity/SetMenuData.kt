package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 设置添加菜单按钮和点击事件对象
 */
data class SetMenuData(
    @SerializedName("backgroundColor") var backgroundColor: String,
    @SerializedName("textColor") var textColor: String,
    @SerializedName("items") var items: MutableList<Item>
)
