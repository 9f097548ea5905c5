/*
 * Gson-mapped pair of a time format string and the value written in that format.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class TimePickerData(
        @SerializedName("format")
        var format: String,
        @SerializedName("value")
        var value: String
)
