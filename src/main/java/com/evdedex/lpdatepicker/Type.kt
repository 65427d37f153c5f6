package com.evdedex.lpdatepicker

/**
 * Whether the date picker takes a range of days or a single day.
 */
enum class Type {
    /**
     * Reordering these values changes their ordinal() values.
     */
    RANGE, SINGLE
}
