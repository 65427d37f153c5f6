/*
 * Shows one month per ViewPager page, each a row of weekday names over six weeks of day cells, and
 * keeps the picked start and end days. setVisibleMonthRange fills the month list that the adapter
 * pages over, and setSelectableDateRange sets the inclusive bounds a click must fall within. A
 * click on a day cell runs selectDay, which updates startDate and endDate, tells the calendar
 * listener and calls notifyDataSetChanged. Because getItemPosition answers POSITION_NONE, that
 * call rebuilds every page, so the colours follow the new selection. Turning to a page reports a
 * copy of that month's first day to the page listener.
 */
package com.evdedex.lpdatepicker.calendar.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evdedex.lpdatepicker.R
import com.evdedex.lpdatepicker.calendar.models.LPICalendarStyleAttributes.DateSelectionMode
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A month a page, each a grid of its days; only days in the selectable range can be picked.
 * SINGLE selects one day as both ends, FREE_RANGE a first and then a last day.
 */
class LPDateRangeCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * The first day of each visible month at midnight, oldest first; it stays empty, and so shows
     * no pages, until setVisibleMonthRange runs.
     */
    private var months: List<Calendar> = emptyList()
    /**
     * Inclusive bounds held as midnight millis; the defaults leave every day selectable.
     */
    private var selectableFrom: Long = Long.MIN_VALUE
    private var selectableTo: Long = Long.MAX_VALUE
    private var selectMode = DateSelectionMode.FREE_RANGE
    private var calendarListener: LPICalendarListener? = null
    private var pageChangedListener: LPICalendarPageChangedListener? = null

    /**
     * Picked days at midnight: startDate is null before the first pick, and endDate is null while
     * a range still lacks its last day.
     */
    var startDate: Calendar? = null
        private set
    var endDate: Calendar? = null
        private set

    init {
        adapter = MonthAdapter()
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // A copy is sent so the listener can't move the stored month.
                pageChangedListener?.onPageChanged(months[position].clone() as Calendar)
            }
        })
    }

    /**
     * Adds one entry per month, from the month of from through the month holding to. For example,
     * from 15 Jan and to 3 Mar give 1 Jan, 1 Feb and 1 Mar, and 1 Apr ends the loop because it is
     * after 3 Mar.
     */
    fun setVisibleMonthRange(from: Calendar, to: Calendar) {
        val month = firstOfMonth(from)
        months = buildList {
            while (!month.after(to)) {
                // The copy is needed because month itself keeps advancing.
                add(month.clone() as Calendar)
                month.add(Calendar.MONTH, 1)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Both bounds drop their time of day, so the last day counts in full: a to of 10 Mar 18:00
     * becomes 10 Mar 00:00, the same value a click on 10 Mar yields.
     */
    fun setSelectableDateRange(from: Calendar, to: Calendar) {
        selectableFrom = dayStart(from).timeInMillis
        selectableTo = dayStart(to).timeInMillis
        adapter?.notifyDataSetChanged()
    }

    fun setCurrentMonth(calendar: Calendar) {
        val index = months.indexOfFirst {
            it[Calendar.YEAR] == calendar[Calendar.YEAR] && it[Calendar.MONTH] == calendar[Calendar.MONTH]
        }
        if (index >= 0) setCurrentItem(index, false)
    }

    fun setSelectMode(mode: DateSelectionMode) {
        selectMode = mode
        startDate = null
        endDate = null
        adapter?.notifyDataSetChanged()
    }

    fun setCalendarListener(listener: LPICalendarListener) {
        calendarListener = listener
    }

    fun setOnPageChangeListener(listener: LPICalendarPageChangedListener) {
        pageChangedListener = listener
    }

    /** Days outside the selectable range are ignored. */
    private fun selectDay(day: Calendar) {
        val date = dayStart(day)
        if (date.timeInMillis !in selectableFrom..selectableTo) return
        val start = startDate
        // An example in FREE_RANGE: with a start of 5 Mar, a click on 2 Mar makes 2 Mar the new
        // start, then 9 Mar completes the range 2 to 9 Mar, and the next click starts over.
        // Clicking the start day again gives a one-day range.
        when {
            selectMode == DateSelectionMode.SINGLE -> {
                startDate = date
                endDate = date
                calendarListener?.onDateRangeSelected(date, date)
            }
            start == null || endDate != null || date.before(start) -> {
                startDate = date
                endDate = null
                calendarListener?.onFirstDateSelected(date)
            }
            else -> {
                endDate = date
                calendarListener?.onDateRangeSelected(start, date)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun firstOfMonth(calendar: Calendar) = dayStart(calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }

    private fun dayStart(calendar: Calendar) = (calendar.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private inner class MonthAdapter : PagerAdapter() {

        override fun getCount() = months.size

        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun getItemPosition(item: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val grid = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            val day = months[position].clone() as Calendar
            val weekDays = LinearLayout(context)
            val names = DateFormatSymbols.getInstance().shortWeekdays
            for (i in 0 until DAYS_IN_WEEK) {
                // Rotates Calendar's 1-based SUNDAY..SATURDAY values, which also index
                // shortWeekdays, to begin at the locale's first weekday: with Monday (2) first, i
                // = 0 gives 2 and i = 6 wraps to 1, Sunday.
                val dayOfWeek = (day.firstDayOfWeek - 1 + i) % DAYS_IN_WEEK + 1
                weekDays.addView(cell(names[dayOfWeek], R.color.lp_datepicker_weekday_title_color))
            }
            grid.addView(weekDays)
            // back to the first day of the week that holds the 1st
            day.add(Calendar.DAY_OF_MONTH, -((day[Calendar.DAY_OF_WEEK] - day.firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK))
            // With the 1st on a Wednesday (4) and Monday (2) first, the step above goes back (4 -
            // 2 + 7) % 7 = 2 days. Six weeks hold 42 cells, enough for that offset of at most 6
            // plus 31 days.
            repeat(WEEKS_IN_PAGE) {
                val week = LinearLayout(context)
                repeat(DAYS_IN_WEEK) {
                    // Each cell gets its own copy, because day keeps advancing and the cell's
                    // click listener keeps the date it was given.
                    week.addView(dayCell(day.clone() as Calendar, months[position][Calendar.MONTH]))
                    day.add(Calendar.DAY_OF_MONTH, 1)
                }
                grid.addView(week)
            }
            container.addView(grid)
            return grid
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        /**
         * Days of the neighbouring months become blank cells with no tag or click listener.
         */
        private fun dayCell(day: Calendar, month: Int): TextView {
            if (day[Calendar.MONTH] != month) return cell("", R.color.lp_datepicker_disable_date_color)
            val time = day.timeInMillis
            val start = startDate?.timeInMillis
            val end = endDate?.timeInMillis
            val isEnd = time == start || time == end
            // Out-of-range wins over selected, so an end day left outside changed bounds shows as
            // disabled.
            val color = when {
                time !in selectableFrom..selectableTo -> R.color.lp_datepicker_disable_date_color
                isEnd -> R.color.lp_datepicker_selected_date_color
                else -> R.color.lp_datepicker_default_date_color
            }
            return cell(day[Calendar.DAY_OF_MONTH].toString(), color).apply {
                isEnabled = time in selectableFrom..selectableTo
                isSelected = isEnd
                tag = DAY_TAG_FORMAT.format(day.time)
                when {
                    isEnd -> setBackgroundColor(ContextCompat.getColor(context, R.color.lp_datepicker_selected_date_circle_color))
                    // Only the inner days of a complete range get the range background, since both
                    // ends were handled above.
                    start != null && end != null && time in start..end ->
                        setBackgroundColor(ContextCompat.getColor(context, R.color.lp_datepicker_range_bg_color))
                }
                setOnClickListener { selectDay(day) }
            }
        }

        private fun cell(text: String, color: Int) = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, color))
            // Zero width with weight 1 shares each row equally among its seven cells.
            layoutParams = LinearLayout.LayoutParams(0, resources.getDimensionPixelSize(R.dimen.dayOfMonthBoxSize), 1f)
        }
    }

    companion object {
        private const val DAYS_IN_WEEK = 7
        private const val WEEKS_IN_PAGE = 6
        /** Each day of a page is tagged with its date, as in 2025-03-31 */
        private val DAY_TAG_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
}
