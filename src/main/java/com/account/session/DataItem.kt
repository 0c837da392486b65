package com.account.session

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of the DMA option lists: a title, its description and an optional detail that the row
 * expands to show (empty: no arrow).
 */
class DataItem(
    val id: Int,
    val title: String,
    val description: String,
    val detail: String = ""
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(detail)
    }

    companion object CREATOR : Parcelable.Creator<DataItem> {
        override fun createFromParcel(source: Parcel): DataItem =
            DataItem(source.readInt(), source.readString() ?: "", source.readString() ?: "", source.readString() ?: "")

        override fun newArray(size: Int): Array<DataItem?> = arrayOfNulls(size)
    }
}
