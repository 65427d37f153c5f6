/*
 * Lets the scheduler's header title and slot list travel in a Parcel.
 */
package com.evdedex.lpappointmentscheduler.models

import android.os.Parcel
import android.os.Parcelable

/**
 * What the appointment scheduler shows: its header title and the slots in time order.
 */
data class LPAppointmentInfo(
    val headerTitle: String,
    val appointmentSlots: List<AppointmentSlot>
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(headerTitle)
        // writeTypedList writes a count and then each slot through its own writeToParcel.
        // createTypedArrayList with AppointmentSlot.CREATOR rebuilds them in that order, which
        // keeps the time order.
        dest.writeTypedList(appointmentSlots)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LPAppointmentInfo> {
        override fun createFromParcel(source: Parcel) = LPAppointmentInfo(
            source.readString()!!, source.createTypedArrayList(AppointmentSlot.CREATOR)!!
        )

        override fun newArray(size: Int) = arrayOfNulls<LPAppointmentInfo>(size)
    }
}
