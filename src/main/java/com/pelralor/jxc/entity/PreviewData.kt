package com.pelralor.jxc.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 图片预览对象
 */
data class PreviewData(
    @SerializedName("urls") var urls: ArrayList<String>?,
    @SerializedName("current") var current: String?
) : Parcelable {
    /**
     * Read order must match writeToParcel: the url list first, then current.
     */
    constructor(parcel: Parcel) : this(parcel.createStringArrayList(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(urls)
        parcel.writeString(current)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PreviewData> {
        override fun createFromParcel(parcel: Parcel): PreviewData = PreviewData(parcel)

        /**
         * Slots start as null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<PreviewData?> = arrayOfNulls(size)
    }
}
