/*
 * Marks or unmarks a view as an accessibility heading through ViewCompat.
 */
package com.evdedex.lpappointmentscheduler.utils

import android.view.View
import androidx.core.view.ViewCompat

fun View.markAsAccessibilityHeading(isHeading: Boolean) {
    ViewCompat.setAccessibilityHeading(this, isHeading)
}
