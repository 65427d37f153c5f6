package com.evdedex.infra.errors

/**
 * Codes that tag the SDK's error logs.
 */
enum class ErrorCode {
    /**
     * Its name is written before the message by LPLog.e.
     */
    ERR_00000155
}
