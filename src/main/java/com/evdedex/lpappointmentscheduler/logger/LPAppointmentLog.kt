/*
 * Forwards scheduler log lines at four levels to each AppointmentSchedulerLog that
 * LPAppointmentScheduler has subscribed, formatted as "tag: message". With no subscribers, nothing
 * is logged.
 */
package com.evdedex.lpappointmentscheduler.logger

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The appointment scheduler's log: each line goes to every subscribed AppointmentSchedulerLog.
 */
object LPAppointmentLog {

    /**
     * A copy-on-write set ignores duplicate subscribers and lets subscriptions change while
     * forEach walks its snapshot.
     */
    internal val subscribers = CopyOnWriteArraySet<AppointmentSchedulerLog>()

    fun d(tag: String, message: String) = log(LogLevel.DEBUG, tag, message)

    fun i(tag: String, message: String) = log(LogLevel.INFO, tag, message)

    fun w(tag: String, message: String) = log(LogLevel.WARNING, tag, message)

    fun e(tag: String, message: String) = log(LogLevel.ERROR, tag, message)

    private fun log(level: LogLevel, tag: String, message: String) {
        subscribers.forEach { it.log(level, "$tag: $message") }
    }
}
