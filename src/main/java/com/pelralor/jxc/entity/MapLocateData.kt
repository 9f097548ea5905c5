/*
 * Describes a map position to locate, read from JSON by Gson and sent between Android components
 * as a Parcelable.
 */
package com.pelralor.jxc.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MapLocateData(
    @SerializedName("latitude") var latitude:Double,
    @SerializedName("longitude") var longitude:Double,
    @SerializedName("scope") var scope:Int,
    @SerializedName("title") var title:String
):Parcelable {
    /**
     * Reads the values in the order writeToParcel writes them: two doubles, an int, then a string.
     * A null title becomes the text "null".
     */
    constructor(source: Parcel) : this(
        source.readDouble(),
        source.readDouble(),
        source.readInt(),
        source.readString().toString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeInt(scope)
        dest.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapLocateData> = object : Parcelable.Creator<MapLocateData> {
            override fun createFromParcel(source: Parcel): MapLocateData {
                return MapLocateData(source)
            }

            override fun newArray(size: Int): Array<MapLocateData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
