/*
 * Carries one mediaId string, mapped by Gson to the mediaId JSON key.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class DownloadData(
    @SerializedName("mediaId")
    var mediaId: String
)
