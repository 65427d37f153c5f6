/*
 * Holds the scheduler screen's state for one LPAppointmentInfo. Its slots must be in start-time
 * order, as initialize sorts them, because weeks takes its range from the first and last slot.
 * Days are midnight in millis in the default time zone, as dayOf computes them. selectDay updates
 * the header date and the day's slots and clears the chosen slot; onWeekSelected updates the month
 * label. Views read the LiveData, and only this class writes it, on the main thread as setValue
 * requires.
 */
package com.evdedex.lpappointmentscheduler.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The scheduler's state: the weeks that hold slots, the selected day and its slots, and the
 * chosen slot.
 */
class AppointmentSchedulerViewModel(private val info: LPAppointmentInfo) : ViewModel() {

    /** The first day (midnight, in millis) of each week from the first slot's week to the last's. */
    val weeks: List<Long> = weekStarts()

    private val _headerTitle = MutableLiveData(info.headerTitle)
    val headerTitle: LiveData<String> = _headerTitle
    private val _headerDate = MutableLiveData<String>()
    val headerDate: LiveData<String> = _headerDate
    private val _weekDate = MutableLiveData<String>()
    val weekDate: LiveData<String> = _weekDate
    private val _currentAppointmentSlots = MutableLiveData<List<AppointmentSlot>>()
    val currentAppointmentSlots: LiveData<List<AppointmentSlot>> = _currentAppointmentSlots
    private val _selectedAppointmentSlot = MutableLiveData<AppointmentSlot?>(null)
    val selectedAppointmentSlot: LiveData<AppointmentSlot?> = _selectedAppointmentSlot

    var selectedDay: Long = 0
        private set

    /**
     * Runs after the properties above and writes to them; if moved above them, it would hit
     * uninitialized LiveData.
     */
    init {
        info.appointmentSlots.firstOrNull()?.let { selectDay(dayOf(it.startTime)) }
        // With no slots, weeks is empty, so no day is selected and the week label stays unset.
        onWeekSelected(0)
    }

    /**
     * Only the start time matters: a slot from 23:30 to 00:30 belongs to its start day.
     */
    fun slotsOfDay(day: Long): List<AppointmentSlot> = info.appointmentSlots.filter { dayOf(it.startTime) == day }

    fun selectDay(day: Long) {
        selectedDay = day
        _headerDate.value = SimpleDateFormat(HEADER_DATE_FORMAT, Locale.getDefault()).format(day)
        _currentAppointmentSlots.value = slotsOfDay(day)
        // Choosing a new day clears the chosen slot, so a slot from another day cannot stay
        // chosen.
        _selectedAppointmentSlot.value = null
    }

    fun selectAppointmentSlot(slot: AppointmentSlot?) {
        _selectedAppointmentSlot.value = slot
    }

    fun onWeekSelected(position: Int) {
        weeks.getOrNull(position)?.let {
            _weekDate.value = SimpleDateFormat(WEEK_DATE_FORMAT, Locale.getDefault()).format(it)
        }
    }

    private fun weekStarts(): List<Long> {
        val first = info.appointmentSlots.firstOrNull() ?: return emptyList()
        val last = dayOf(info.appointmentSlots.last().startTime)
        val week = calendarOf(dayOf(first.startTime)).apply {
            // Steps back day by day to the locale's first weekday: with Sunday first, a Thursday
            // steps back four days.
            while (get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) add(Calendar.DAY_OF_MONTH, -1)
        }
        return buildList {
            // Example with Sunday first: slots from Tuesday the 5th to Monday the 11th give week
            // starts on the 3rd and the 10th. The 17th is past the last day and stops the loop.
            while (week.timeInMillis <= last) {
                add(week.timeInMillis)
                week.add(Calendar.WEEK_OF_YEAR, 1)
            }
        }
    }

    companion object {
        private const val HEADER_DATE_FORMAT = "EEEE, MMMM d"
        private const val WEEK_DATE_FORMAT = "MMMM yyyy"

        fun calendarOf(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }

        /** Midnight (in millis) of the day that holds the given time in seconds. */
        fun dayOf(seconds: Long): Long = calendarOf(TimeUnit.SECONDS.toMillis(seconds)).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
}

class AppointmentSchedulerViewModelFactory(private val info: LPAppointmentInfo) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AppointmentSchedulerViewModel(info) as T
}
