/*
 * Shows a calendar date picker whose bounds, title and single-or-range mode come from a
 * CalendarInitInfo extra, and returns the chosen dates as seconds through the activity result.
 * onCreate reads the extra and passes it to initViews. initViews wires a month spinner, a year
 * spinner and the calendar view around one shared currentDate. A spinner change moves currentDate
 * and the calendar page, and a calendar page change rebuilds and reselects the spinners. The
 * selection callback stores the dates and fills the bottom summary, and the confirm button copies
 * them into the launching intent before finishing.
 */
package com.evdedex.lpdatepicker

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.evdedex.lpdatepicker.calendar.models.LPICalendarStyleAttributes
import com.evdedex.lpdatepicker.calendar.views.LPICalendarListener
import com.evdedex.lpdatepicker.calendar.views.LPICalendarPageChangedListener
import com.evdedex.lpdatepicker.databinding.ActivityDatePickerBinding
import java.util.Calendar

internal class DatePickerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDatePickerBinding
    private val yearList = mutableListOf<Int>()
    /**
     * Allowed month names for the year of currentDate, as returned by getMonthRange. The month
     * adapter wraps this same list, so every rebuild clears and refills it in place and then calls
     * notifyDataSetChanged.
     */
    private val monthList = mutableListOf<String>()

    /**
     * Selected dates in whole seconds since the epoch, with milliseconds divided by 1000 and
     * truncated; both stay null until the calendar reports a selection.
     */
    private var selectedStartDate: Long? = null
    private var selectedEndDate: Long? = null
    private var dateFormat: String = ""
    /**
     * Month that the calendar and both spinners point at. It is assigned in initViews before any
     * listener is set, and replaced with clones so that add() never changes from, to or the
     * calendar's own instance.
     */
    private lateinit var currentDate: Calendar

    companion object {
        /**
         * Key of the CalendarInitInfo parcelable extra that the caller must put in the launching
         * intent; the two result keys carry the Long seconds values.
         */
        const val CALENDAR_INIT_INFO = "CALENDAR_INIT_INFO"
        const val RESULT_START_DATE_IN_SECONDS = "RESULT_START_DATE_IN_SECONDS"
        const val RESULT_END_DATE_IN_SECONDS = "RESULT_END_DATE_IN_SECONDS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDatePickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (intent.hasExtra(CALENDAR_INIT_INFO)) {
            // A present key with a null value is handled like a missing one, and the picker closes
            // as cancelled.
            val calendarInitInfo: CalendarInitInfo = intent.getParcelableExtra(CALENDAR_INIT_INFO)
                ?: return closeDatePicker()
            initViews(calendarInitInfo)
        } else {
            closeDatePicker()
        }
    }

    private fun initViews(initInfo: CalendarInitInfo) {
        dateFormat = initInfo.dateFormat
        binding.tvHeader.text = initInfo.title
        val from = CalendarUtils.getCalendarDate(initInfo.minDate)
        val to = CalendarUtils.getCalendarDate(initInfo.maxDate)

        // Compared directly with minDate and maxDate, so those are in milliseconds as well.
        val currentTime = Calendar.getInstance().timeInMillis

        // Clamps the opening month into the allowed range: with maxDate in last year, the calendar
        // opens on maxDate's month instead of today's. If minDate were greater than maxDate, the
        // first branch could not match, but one of the other two always does, so currentDate is
        // always assigned.
        when {
            currentTime in initInfo.minDate..initInfo.maxDate -> {
                currentDate = CalendarUtils.getCalendarDate(currentTime)
            }

            currentTime < initInfo.minDate -> {
                currentDate = CalendarUtils.getCalendarDate(initInfo.minDate)
            }

            currentTime > initInfo.maxDate -> {
                currentDate = CalendarUtils.getCalendarDate(initInfo.maxDate)
            }
        }

        val monthNameList: MutableList<String> =
            CalendarUtils.getMonthNameList(this@DatePickerActivity)

        monthList.addAll(
            CalendarUtils.getMonthRange(
                from,
                to,
                currentDate,
                this@DatePickerActivity
            )
        )
        val monthAdapter = ArrayAdapter(
            this@DatePickerActivity,
            R.layout.lp_spinner_item,
            monthList
        )
        binding.spMonth.apply {
            adapter = monthAdapter
            isSelected = false
        }

        // Takes the name of the current month and finds its position in the reduced spinner list;
        // passing true animates the change.
        val currentMonth = monthNameList[currentDate[Calendar.MONTH]]
        binding.spMonth.setSelection(monthList.indexOf(currentMonth), true)
        binding.spMonth.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                // The spinner holds only the allowed months, so the index is mapped back through
                // the full month-name list to get the Calendar.MONTH value (0 = January). add()
                // keeps a 31st inside a shorter month instead of rolling into the next one.
                val selectedMonth = monthNameList.indexOf(monthList[index])
                currentDate.add(Calendar.MONTH, selectedMonth - currentDate[Calendar.MONTH])
                binding.calendar.setCurrentMonth(currentDate)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing!
            }
        }

        yearList.addAll(CalendarUtils.getYearRange(from, to))
        val yearAdapter = ArrayAdapter(
            this@DatePickerActivity,
            R.layout.lp_spinner_item,
            yearList
        )
        binding.spYear.apply {
            adapter = yearAdapter
            isSelected = false
        }

        binding.spYear.setSelection(
            yearList.indexOf(currentDate[Calendar.YEAR]),
            true
        )
        binding.spYear.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Moves to the same month and day in the chosen year, then clamps. The checks
                // compare whole instants, so the day counts. With from on 15 March 2020 and
                // currentDate on 10 March 2021, picking 2020 gives 10 March 2020. That is before
                // from, so currentDate becomes a copy of from and monthClamp is 1.
                currentDate.add(Calendar.YEAR, yearList[position] - currentDate[Calendar.YEAR])

                // 1: clamped to the first allowed month, 2: clamped to the last, 0: unchanged
                val monthClamp =
                    if (currentDate.before(from)) {
                        // Cloned because currentDate is later changed with add(), and a shared
                        // object would shift the range bound as well.
                        currentDate = from.clone() as Calendar
                        1
                    } else if (currentDate.after(to)) {
                        currentDate = to.clone() as Calendar
                        2
                    } else {
                        0
                    }


                // Which months are allowed depends on the year, so the list is rebuilt for the new
                // year before a month is selected, and the indexes refer to the new list.
                monthList.clear()
                monthList.addAll(
                    CalendarUtils.getMonthRange(
                        from,
                        to,
                        currentDate,
                        this@DatePickerActivity
                    )
                )

                binding.calendar.setCurrentMonth(currentDate)
                // After clamping, the clamped month is the first or last entry of the rebuilt
                // list; otherwise the month is found by its name.
                when (monthClamp) {
                    1 -> binding.spMonth.setSelection(0)
                    2 -> binding.spMonth.setSelection(monthList.lastIndex)
                    else -> binding.spMonth.setSelection(
                        monthList.indexOf(
                            CalendarUtils.getMonthText(
                                currentDate,
                                this@DatePickerActivity
                            )
                        )
                    )
                }
                monthAdapter.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing!
            }

        }

        binding.calendar.apply {
            // Limits both scrolling and tapping to from..to, the same range the spinners are built
            // from.
            setVisibleMonthRange(from, to)
            setSelectableDateRange(from, to)
            setCurrentMonth(currentDate)
            setSelectMode(LPICalendarStyleAttributes.DateSelectionMode.FREE_RANGE)
            // Only RANGE lets the user pick a start and an end; every other type selects a single
            // day.
            setSelectMode(
                when (initInfo.type) {
                    Type.RANGE -> LPICalendarStyleAttributes.DateSelectionMode.FREE_RANGE
                    else -> LPICalendarStyleAttributes.DateSelectionMode.SINGLE
                }
            )

            setCalendarListener(
                object : LPICalendarListener {
                    override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) {
                        binding.bottomWrapper.visibility = View.VISIBLE

                        // Stored as seconds for the result extras; integer division drops the
                        // millisecond part.
                        selectedStartDate = startDate.timeInMillis / 1000
                        selectedEndDate = endDate.timeInMillis / 1000

                        // In range mode both halves of the summary are shown and filled. In single
                        // mode only the start views are filled and centred, and the end views are
                        // left untouched.
                        if (initInfo.type == Type.RANGE) {
                            binding.tvEndDate.visibility = View.VISIBLE
                            binding.tvEndDayOfWeek.visibility = View.VISIBLE
                            binding.imgArrow.visibility = View.VISIBLE

                            binding.tvStartDate.text =
                                CalendarUtils.getDateText(
                                    startDate,
                                    getString(R.string.lp_datepicker_date_text_format),
                                    this@DatePickerActivity
                                )
                            binding.tvStartDayOfWeek.text =
                                CalendarUtils.getDayOfWeek(startDate, this@DatePickerActivity)
                            binding.tvEndDate.text =
                                CalendarUtils.getDateText(
                                    endDate,
                                    getString(R.string.lp_datepicker_date_text_format),
                                    this@DatePickerActivity
                                )
                            binding.tvEndDayOfWeek.text =
                                CalendarUtils.getDayOfWeek(endDate, this@DatePickerActivity)
                        } else {
                            binding.tvStartDate.gravity = Gravity.CENTER_HORIZONTAL
                            binding.tvStartDayOfWeek.gravity = Gravity.CENTER_HORIZONTAL
                            binding.tvStartDate.text =
                                CalendarUtils.getDateText(
                                    startDate,
                                    getString(R.string.lp_datepicker_date_text_format),
                                    this@DatePickerActivity
                                )
                            binding.tvStartDayOfWeek.text =
                                CalendarUtils.getDayOfWeek(startDate, this@DatePickerActivity)
                        }
                    }

                    override fun onFirstDateSelected(startDate: Calendar) {
                        // Do nothing!
                    }

                })

            setOnPageChangeListener(
                object : LPICalendarPageChangedListener {
                    override fun onPageChanged(calendar: Calendar) {
                        // Copied so that the add() calls in the spinner handlers do not change the
                        // Calendar object passed in by the calendar view.
                        currentDate = calendar.clone() as Calendar

                        // Paging can cross into another year, so the month list is rebuilt for the
                        // new page before the month and year spinners are pointed at it.
                        monthList.clear()
                        monthList.addAll(
                            CalendarUtils.getMonthRange(
                                from,
                                to,
                                currentDate,
                                this@DatePickerActivity
                            )
                        )
                        monthAdapter.notifyDataSetChanged()
                        binding.spMonth.setSelection(
                            monthList.indexOf(
                                CalendarUtils.getMonthText(
                                    currentDate,
                                    this@DatePickerActivity
                                )
                            )
                        )
                        binding.spYear.setSelection(yearList.indexOf(currentDate[Calendar.YEAR]))
                        yearAdapter.notifyDataSetChanged()
                    }
                })
        }

        binding.imgClose.setOnClickListener {
            closeDatePicker()
        }

        binding.btnConfirm.setOnClickListener {
            // Checks the calendar's own start and end, not the stored seconds. When both exist,
            // the seconds go back in the same intent that started the picker.
            if (binding.calendar.startDate != null && binding.calendar.endDate != null) {
                intent.putExtra(
                    RESULT_START_DATE_IN_SECONDS,
                    selectedStartDate
                )
                intent.putExtra(
                    RESULT_END_DATE_IN_SECONDS,
                    selectedEndDate
                )
                setResult(Activity.RESULT_OK, intent)
            } else {
                // Confirming with nothing selected still closes the picker, but as cancelled.
                setResult(Activity.RESULT_CANCELED)
            }
            finish()
        }
    }

    /**
     * Shared exit for a missing init info and for the close button: it sets no result extras and
     * returns RESULT_CANCELED.
     */
    private fun closeDatePicker() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
