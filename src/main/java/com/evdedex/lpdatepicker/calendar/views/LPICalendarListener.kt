/*
 * Told of a picked first day, then of both ends together.
 */
package com.evdedex.lpdatepicker.calendar.views

import java.util.Calendar

interface LPICalendarListener {
    fun onFirstDateSelected(startDate: Calendar)

    fun onDateRangeSelected(startDate: Calendar, endDate: Calendar)
}
