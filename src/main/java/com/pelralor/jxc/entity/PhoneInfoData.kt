/*
 * Gson-mapped phone info holding a client id, empty by default.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class PhoneInfoData(
    @SerializedName("clientId")
    var clientId:String = ""
)
