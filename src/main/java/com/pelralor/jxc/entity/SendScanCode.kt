package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 扫码完成回传data
 */
data class SendScanCode(@SerializedName("data") var data: String)
