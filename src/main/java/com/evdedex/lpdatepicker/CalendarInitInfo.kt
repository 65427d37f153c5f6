package com.evdedex.lpdatepicker

import android.os.Parcel
import android.os.Parcelable

/**
 * What the date picker shows: its title, the format of the dates it reports, the selectable
 * range [minDate, maxDate] in milliseconds and the kind of selection.
 */
data class CalendarInitInfo(
    val title: String,
    val dateFormat: String,
    val minDate: Long,
    val maxDate: Long,
    val type: Type
) : Parcelable {

    /**
     * The write order must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(dateFormat)
        dest.writeLong(minDate)
        dest.writeLong(maxDate)
        // Type is written by name; reading a name that matches no constant throws
        // IllegalArgumentException.
        dest.writeString(type.name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CalendarInitInfo> {
        override fun createFromParcel(source: Parcel) = CalendarInitInfo(
            source.readString()!!, source.readString()!!, source.readLong(), source.readLong(),
            Type.valueOf(source.readString()!!)
        )

        override fun newArray(size: Int) = arrayOfNulls<CalendarInitInfo>(size)
    }
}
