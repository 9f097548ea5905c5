/*
 * Gson model of a login reply; the token and uid sit two levels deep, under data.user.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class JcxLoginResponse(
    @SerializedName("status")
    var status: Status = Status(),
    @SerializedName("data")
    var data: DataInfo = DataInfo()
) {
    data class DataInfo(
        @SerializedName("user")
        var user: User = User()
    ) {
        /**
         * Both fields default to empty strings when the payload omits them.
         */
        data class User(
            @SerializedName("token")
            var token: String = "",
            @SerializedName("uid")
            var uid: String = ""
        )
    }
}
