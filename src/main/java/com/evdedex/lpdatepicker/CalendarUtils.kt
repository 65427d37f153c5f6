/*
 * Date helpers for the date picker. Names and formats come from the first locale of the context's
 * configuration, while calendars use the default time zone.
 */
package com.evdedex.lpdatepicker

import android.content.Context
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object CalendarUtils {

    private fun Context.locale(): Locale = resources.configuration.locales[0]

    fun getCalendarDate(timeInMillis: Long): Calendar = Calendar.getInstance().apply { this.timeInMillis = timeInMillis }

    fun getMonthNameList(context: Context): MutableList<String> =
        DateFormatSymbols.getInstance(context.locale()).months.take(12).toMutableList()

    /**
     * Calendar.MONTH counts from 0 for January, so it indexes the name list directly.
     */
    fun getMonthText(calendar: Calendar, context: Context): String = getMonthNameList(context)[calendar[Calendar.MONTH]]

    /**
     * The names of the months of the given date's year that lie within [from, to].
     */
    fun getMonthRange(from: Calendar, to: Calendar, current: Calendar, context: Context): List<String> {
        // Example: from March 2023 to August 2024, a current date in 2024 gives January to August,
        // and one in 2023 gives March to December.
        val year = current[Calendar.YEAR]
        val first = if (year == from[Calendar.YEAR]) from[Calendar.MONTH] else Calendar.JANUARY
        val last = if (year == to[Calendar.YEAR]) to[Calendar.MONTH] else Calendar.DECEMBER
        return getMonthNameList(context).subList(first, last + 1)
    }

    /**
     * Both years are included; a from year later than the to year gives an empty list.
     */
    fun getYearRange(from: Calendar, to: Calendar): List<Int> = (from[Calendar.YEAR]..to[Calendar.YEAR]).toList()

    fun getDateText(calendar: Calendar, format: String, context: Context): String =
        SimpleDateFormat(format, context.locale()).format(calendar.time)

    fun getDayOfWeek(calendar: Calendar, context: Context): String =
        SimpleDateFormat("EEEE", context.locale()).format(calendar.time)
}
