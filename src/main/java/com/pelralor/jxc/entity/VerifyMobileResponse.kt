/*
 * Gson model of the mobile-existence check; the answer sits at data.mobile.presence.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

/**
 * 手机号验证是否存在
 */
data class VerifyMobileResponse(
    @SerializedName("status")
    var status: Status = Status(),
    @SerializedName("data")
    var `data`: DataInfo = DataInfo()
) {
    data class DataInfo(
        @SerializedName("mobile")
        var mobile: Mobile = Mobile()
    ) {
        /**
         * Since every field has a default, a missing presence reads as true.
         */
        data class Mobile(
            @SerializedName("presence")
            var presence: Boolean = true
        )
    }
}
