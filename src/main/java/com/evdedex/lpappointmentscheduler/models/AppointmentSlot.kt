/*
 * A slot that can travel in a Parcel. The list adapter finds the chosen slot through data-class
 * equality over all six fields.
 */
package com.evdedex.lpappointmentscheduler.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A bookable slot; start and end are seconds since the epoch.
 */
data class AppointmentSlot(
    val id: String,
    val title: String,
    val description: String,
    val imageUrl: String?,
    val startTime: Long,
    val endTime: Long
) : Parcelable {

    /**
     * The order here must match the reads in createFromParcel; the nullable imageUrl is written as
     * it is.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(imageUrl)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AppointmentSlot> {
        /**
         * The three required strings are asserted non-null; imageUrl may come back null.
         */
        override fun createFromParcel(source: Parcel) = AppointmentSlot(
            source.readString()!!, source.readString()!!, source.readString()!!,
            source.readString(), source.readLong(), source.readLong()
        )

        override fun newArray(size: Int) = arrayOfNulls<AppointmentSlot>(size)
    }
}
