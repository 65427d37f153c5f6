/*
 * Told which month a calendar page shows whenever pages change.
 */
package com.evdedex.lpdatepicker.calendar.views

import java.util.Calendar

interface LPICalendarPageChangedListener {
    fun onPageChanged(calendar: Calendar)
}
