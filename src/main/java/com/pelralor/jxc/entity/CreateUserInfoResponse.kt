/*
 * Gson model for the account-creation reply: a status block plus a data object whose user holds
 * the token and uid, each an empty string when built without values.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class CreateUserInfoResponse(
    @SerializedName("status") var status: Status = Status(),
    @SerializedName("data") var data: DataInfo = DataInfo()
) {
    data class DataInfo(
        @SerializedName("user") var user: User = User()
    ) {
        data class User(
            @SerializedName("token") var token: String = "",
            @SerializedName("uid") var uid: String = ""
        )
    }
}
