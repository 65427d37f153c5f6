package com.evdedex.infra.messaging_ui.utils

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo

private const val FOCUS_DELAY_MILLIS = 1000L

/**
 * Moves accessibility focus to the view once it has settled on screen.
 */
fun requestDelayedFocus(view: View) {
    // The delay lets layout settle first; the action runs on the view's UI thread.
    view.postDelayed({
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
    }, FOCUS_DELAY_MILLIS)
}
