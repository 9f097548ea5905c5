/*
 * Gson model for server replies that carry only a status code and message.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 所有去除掉Data的BaseData
 */
data class BaseData(
    @SerializedName("status") var status: Status = Status()
) {
    data class Status(
        @SerializedName("code") var code: Int = 0,
        @SerializedName("message") var message: String = ""
    )
}
