/*
 * Holds a push message's URL, numeric push type and notification id, read from JSON by Gson and
 * passed between Android components as a Parcelable.
 */
package com.pelralor.jxc.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GTPushMessage(
    @SerializedName("url") var url: String,
    @SerializedName("pushtype") var pushType: Int,
    @SerializedName("notification_id") var notification_id: String
):Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them. A null string read back
     * becomes the text "null", not null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readString().toString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(pushType)
        parcel.writeString(notification_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion object is named CREATOR, Android can find it when rebuilding the
     * message from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<GTPushMessage> {
        override fun createFromParcel(parcel: Parcel): GTPushMessage {
            return GTPushMessage(parcel)
        }

        override fun newArray(size: Int): Array<GTPushMessage?> {
            return arrayOfNulls(size)
        }
    }
}
