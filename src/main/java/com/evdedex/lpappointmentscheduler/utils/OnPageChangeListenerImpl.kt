package com.evdedex.lpappointmentscheduler.utils

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Enables the previous-week chevron except on the first week, and the next-week chevron except
 * on the last.
 */
class OnPageChangeListenerImpl(
    private val prevButton: View,
    private val nextButton: View,
    private val weeksCount: () -> Int
) : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        prevButton.isEnabled = position > 0
        // The count is read on each call, so a change in the number of weeks needs no new
        // listener.
        nextButton.isEnabled = position < weeksCount() - 1
    }
}
