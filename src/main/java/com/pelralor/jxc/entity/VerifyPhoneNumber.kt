/*
 * Gson model wrapping a mobile object whose presence flag is true unless set otherwise.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class VerifyPhoneNumber(
        @SerializedName("mobile")
        var mobile: Mobile = Mobile()
) {
    data class Mobile(
            @SerializedName("presence")
            var presence: Boolean = true
    )
}
