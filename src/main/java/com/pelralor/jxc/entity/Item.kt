/*
 * A Gson-mapped entry with an id, an icon id and display text.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("id")
    var id: String,
    @SerializedName("iconId")
    var iconId: String,
    @SerializedName("text")
    var text: String
)
