package com.evdedex.lpdatepicker.calendar.models

interface LPICalendarStyleAttributes {
    /**
     * SINGLE: one day is both ends; FREE_RANGE: a first and a last day.
     */
    enum class DateSelectionMode {
        /**
         * The calendar view starts in FREE_RANGE; SINGLE reports one day as both ends.
         */
        SINGLE, FREE_RANGE
    }
}
