package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 接口返回仅仅只有status一个字段的接口
 */
data class OnlyStatusResponse(
    @SerializedName("status")
    var status: Status = Status()
)
