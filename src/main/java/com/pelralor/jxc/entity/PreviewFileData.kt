package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 文件预览对象
 */
data class PreviewFileData(@SerializedName("url") var url: String)
