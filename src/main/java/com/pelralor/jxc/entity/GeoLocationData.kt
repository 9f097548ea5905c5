/*
 * Carries Gson-mapped options for a location request: target accuracy, a coordinate value, and
 * flags for reverse geocoding and cache use.
 */
package com.pelralor.jxc.entity

import com.google.gson.annotations.SerializedName

data class GeoLocationData(
    @SerializedName("targetAccuracy") var targetAccuracy: Double,
    @SerializedName("coordinate") var coordinate: Double,
    @SerializedName("withReGeocode") var withReGeocode: Boolean,
    @SerializedName("useCache") var useCache: Boolean
)
