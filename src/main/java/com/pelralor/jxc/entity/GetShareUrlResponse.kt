/*
 * Gson model of a share-link reply: a status plus the url string.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class GetShareUrlResponse(
    @SerializedName("status")
    var status: Status = Status(),
    @SerializedName("url")
    var url: String
)
