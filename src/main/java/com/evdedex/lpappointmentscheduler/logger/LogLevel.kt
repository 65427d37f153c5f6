/*
 * Severity that each forwarded scheduler log line carries to AppointmentSchedulerLog.
 */
package com.evdedex.lpappointmentscheduler.logger

enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARNING, ERROR
}
