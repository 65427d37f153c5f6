/*
 * A pager with one page for each week start in the view model's weeks, each page a row of seven
 * day labels built in code. Days that hold slots are enabled, and the selected day is highlighted.
 * A tap selects the day in the view model and rebuilds the pages. Page changes report their
 * position to onWeekSelected. Before initViews there is no adapter, and weeksCount is 0.
 */
package com.evdedex.lpappointmentscheduler.views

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
import com.evdedex.lpappointmentscheduler.R
import com.evdedex.lpappointmentscheduler.models.AppointmentSchedulerViewModel
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The weeks that hold appointment slots, a page each; a tap on a day that has slots selects it.
 */
class AppointmentWeekView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * Set in initViews before the adapter is created, since the adapter reads it.
     */
    private lateinit var viewModel: AppointmentSchedulerViewModel

    val currentPosition: Int
        get() = currentItem

    val weeksCount: Int
        get() = adapter?.count ?: 0

    fun initViews(context: Context, viewModel: AppointmentSchedulerViewModel, info: LPAppointmentInfo?) {
        this.viewModel = viewModel
        adapter = WeekAdapter(context)
        // The view model labels week 0 in its own init block, so the first page has a label before
        // any page change reaches here.
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = viewModel.onWeekSelected(position)
        })
    }

    fun scrollToPosition(position: Int) {
        currentItem = position
    }

    fun addOnPageSelectionChangeListener(listener: OnPageChangeListener) = addOnPageChangeListener(listener)

    fun removeOnPageSelectionChangeListener(listener: OnPageChangeListener) = removeOnPageChangeListener(listener)

    private inner class WeekAdapter(private val context: Context) : PagerAdapter() {

        override fun getCount() = viewModel.weeks.size

        override fun isViewFromObject(view: View, item: Any) = view === item

        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is how a
        // new selection reaches the day labels.
        override fun getItemPosition(item: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val week = LinearLayout(context)
            // calendarOf returns a fresh Calendar, so stepping it leaves weeks untouched. Width 0
            // with weight 1 splits the row evenly across the seven days.
            val day = AppointmentSchedulerViewModel.calendarOf(viewModel.weeks[position])
            repeat(DAYS_IN_WEEK) {
                week.addView(dayView(day.timeInMillis), LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
                day.add(Calendar.DAY_OF_MONTH, 1)
            }
            container.addView(week)
            return week
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        private fun dayView(day: Long) = TextView(context).apply {
            text = SimpleDateFormat(DAY_FORMAT, Locale.getDefault()).format(day)
            gravity = Gravity.CENTER
            // Disabled days do not perform clicks, so only days with slots reach the listener
            // below.
            isEnabled = viewModel.slotsOfDay(day).isNotEmpty()
            isSelected = day == viewModel.selectedDay
            setTextColor(ContextCompat.getColor(context,
                if (isEnabled) R.color.lp_appointment_week_day_active_text_color else R.color.lp_appointment_week_day_inactive_text_color))
            if (isSelected) setBackgroundColor(ContextCompat.getColor(context, R.color.lp_appointment_selected_background_color))
            setOnClickListener {
                viewModel.selectDay(day)
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        private const val DAYS_IN_WEEK = 7
        /**
         * The newline puts the short weekday above the day number, for example Mon over 4.
         */
        private const val DAY_FORMAT = "EEE\nd"
    }
}
