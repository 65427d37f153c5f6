/*
 * Bridges the appointment scheduler library into the messaging UI by doing two jobs. On
 * construction it forwards the library's log events to LPLog at the matching level. On request it
 * turns a JSON payload into appointment info and hands that to the conversation view callback. The
 * context is held weakly, so a collected context makes initialization log and stop. The callback
 * must be set before initializeAppointmentScheduler is called, or the info is dropped with an
 * error log.
 */
package com.evdedex.infra.messaging_ui.utils

import android.content.Context
import android.widget.Toast

import com.evdedex.infra.errors.ErrorCode
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.messaging_ui.R
import com.evdedex.infra.messaging_ui.fragment.ConversationViewCallback
import com.evdedex.lpappointmentscheduler.LPAppointmentScheduler
import com.evdedex.lpappointmentscheduler.logger.AppointmentSchedulerLog
import com.evdedex.lpappointmentscheduler.logger.LogLevel

import java.lang.ref.WeakReference

import org.json.JSONObject

class LPAppointmentSchedulerHandler(context: Context) {
    private val TAG = "LPAppointmentSchedulerHandler"
    /**
     * Weak reference, so get() may return null once the context is gone;
     * initializeAppointmentScheduler checks for that.
     */
    private val contextRef = WeakReference(context)
    var conversationViewCallback: ConversationViewCallback? = null
    /**
     * Kept as one field instance so that unsubscribing passes back the exact object subscribed in
     * init.
     */
    private val appointmentSchedulerLog = object : AppointmentSchedulerLog {
        override fun log(level: LogLevel, message: String) {
            when (level) {
                LogLevel.VERBOSE -> {
                    LPLog.v(TAG, message)
                }
                LogLevel.INFO -> {
                    LPLog.i(TAG, message)
                }
                LogLevel.DEBUG -> {
                    LPLog.d(TAG, message)
                }
                LogLevel.WARNING -> {
                    LPLog.w(TAG, message)
                }
                // Only ERROR carries an error code, the same ERR_00000155 used by every failure
                // path in this class.
                LogLevel.ERROR -> {
                    LPLog.e(TAG, ErrorCode.ERR_00000155, message)
                }
                else -> {
                    LPLog.d(TAG, message)
                }
            }
        }
    }

    /**
     * Each handler instance registers its own listener at construction, and it stays registered
     * until unSubscribeToAppointmentLogs is called.
     */
    init {
        subscribeToAppointmentLogs()
    }

    private fun subscribeToAppointmentLogs() {
        LPAppointmentScheduler.subscribeToLogs(appointmentSchedulerLog)
    }

    fun unSubscribeToAppointmentLogs() {
        LPLog.i(TAG, "unSubscribeToAppointmentLogs")
        LPAppointmentScheduler.unSubscribeToLogs(appointmentSchedulerLog)
    }

    fun initializeAppointmentScheduler(data: JSONObject) {
        val context = contextRef.get()

        // With no context neither the library nor a Toast can run, so the failure is only logged.
        if (context == null) {
            LPLog.e(TAG, ErrorCode.ERR_00000155, "Context is not initialized")
            return
        }

        try {
            /**
             * Parsing the appointment scheduler info from the given JSONObject
            */
            val lpAppointmentInfo = LPAppointmentScheduler.initialize(
                context,
                data,
            )


            /**
             * The LPAppointmentInfo object contains the available slots to be rendered
             * in the appointment scheduler UI
             * */

            if (lpAppointmentInfo == null || (lpAppointmentInfo.appointmentSlots.isEmpty())) {
                // Separates the two failures: non-null info with an empty slot list shows the
                // no-slots message, while null info shows the general error.
                if (lpAppointmentInfo?.appointmentSlots?.isEmpty() == true) {
                    Toast.makeText(
                        context,
                        R.string.lpmessaging_appointment_no_slots_error_message,
                        Toast.LENGTH_SHORT
                    ).show()

                    LPLog.e(
                        TAG,
                        ErrorCode.ERR_00000155,
                        "Failed to load AppointmentScheduler. No appointments available"
                    )
                } else {
                    Toast.makeText(
                        context,
                        R.string.lpmessaging_general_error_message,
                        Toast.LENGTH_SHORT
                    ).show()

                    LPLog.e(
                        TAG,
                        ErrorCode.ERR_00000155,
                        "Failed to load AppointmentScheduler. LPAppointmentInfo is null"
                    )
                }

                return
            }


            // The run block executes when this expression is null, which includes a null callback;
            // its return simply ends the method.
            conversationViewCallback?.onAppointmentSchedulerRequested(lpAppointmentInfo)
                ?: run {
                    LPLog.e(
                        TAG,
                        ErrorCode.ERR_00000155,
                        "Failed to load AppointmentScheduler. conversationViewCallback is null"
                    )
                    return
                }
        } catch (e: Exception) {
            // Any exception thrown by initialize or by the callback ends here with a general error
            // Toast and the exception text in the log.
            Toast.makeText(
                context,
                R.string.lpmessaging_general_error_message,
                Toast.LENGTH_SHORT
            ).show()

            LPLog.e(
                TAG,
                ErrorCode.ERR_00000155,
                "Failed to initialize AppointmentScheduler. $e"
            )
        }
    }
}
