package com.evdedex.lpappointmentscheduler

import android.content.Context
import com.evdedex.lpappointmentscheduler.logger.AppointmentSchedulerLog
import com.evdedex.lpappointmentscheduler.logger.LPAppointmentLog
import com.evdedex.lpappointmentscheduler.models.AppointmentSlot
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo
import org.json.JSONException
import org.json.JSONObject

/**
 * Entry point of the appointment scheduler: reads the appointment JSON and carries its logs to
 * the subscribers.
 *
 * JSON: { "headerTitle": "...", "slots": [ { "id", "title", "description", "imageUrl" (optional),
 * "startTime", "endTime" (seconds since the epoch) } ] }
 */
object LPAppointmentScheduler {
    private const val TAG = "LPAppointmentScheduler"

    /**
     * The appointment info of the JSON, its slots in time order; a missing header title takes the
     * default one. Throws JSONException when a slot lacks a required field.
     */
    @Throws(JSONException::class)
    fun initialize(context: Context, data: JSONObject): LPAppointmentInfo? {
        // A missing slots array gives null; an empty array still gives info with no slots.
        val slotsJson = data.optJSONArray("slots") ?: run {
            LPAppointmentLog.w(TAG, "initialize: no slots array")
            return null
        }
        // Sorted by start time, because the view model takes the first and last slot as the span
        // of its weeks.
        val slots = (0 until slotsJson.length()).map { index ->
            val slot = slotsJson.getJSONObject(index)
            // optString gives "" for a missing imageUrl, so a blank one becomes null and the list
            // hides the image.
            AppointmentSlot(
                id = slot.getString("id"),
                title = slot.getString("title"),
                description = slot.optString("description"),
                imageUrl = slot.optString("imageUrl").ifBlank { null },
                startTime = slot.getLong("startTime"),
                endTime = slot.getLong("endTime")
            )
        }.sortedBy { it.startTime }
        // A missing or blank header title falls back to the localized default.
        val headerTitle = data.optString("headerTitle")
            .ifBlank { context.getString(R.string.lp_appointment_default_header_title) }
        LPAppointmentLog.d(TAG, "initialize: ${slots.size} slots")
        return LPAppointmentInfo(headerTitle, slots)
    }

    fun subscribeToLogs(log: AppointmentSchedulerLog) {
        LPAppointmentLog.subscribers.add(log)
    }

    fun unSubscribeToLogs(log: AppointmentSchedulerLog) {
        LPAppointmentLog.subscribers.remove(log)
    }
}
