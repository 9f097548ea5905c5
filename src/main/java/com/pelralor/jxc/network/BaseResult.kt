package com.pelralor.jxc.network

import com.google.gson.annotations.SerializedName
import com.pelralor.jxc.entity.Status

/**
 * Every api answer: {"status":{"code":..,"message":..},"data":..}.
 */
data class BaseResult<out T>(
    @SerializedName("status") val status: Status?,
    @SerializedName("data") val data: T?
)
