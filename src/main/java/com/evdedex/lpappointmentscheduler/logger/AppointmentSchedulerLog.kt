package com.evdedex.lpappointmentscheduler.logger

/**
 * Receives the appointment scheduler's log lines; subscribed through
 * LPAppointmentScheduler.subscribeToLogs.
 */
interface AppointmentSchedulerLog {
    /**
     * Receives the level and the line already prefixed with its tag.
     */
    fun log(level: LogLevel, message: String)
}
