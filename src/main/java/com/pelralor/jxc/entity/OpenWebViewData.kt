/*
 * A Gson-mapped request carrying the URL to load in a web view.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class OpenWebViewData(
    @SerializedName("url") var url:String
)
