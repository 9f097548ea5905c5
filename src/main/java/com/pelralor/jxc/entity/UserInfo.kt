/*
 * Gson model whose nested user object carries a nullable token and uid, both null unless the JSON
 * supplies them.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class UserInfo(
        @SerializedName("user")
        var user: User = User()
) {
    data class User(
            @SerializedName("token")
            var token: String? = null
            , @SerializedName("uid")
            var uid: String? = null
    )
}
