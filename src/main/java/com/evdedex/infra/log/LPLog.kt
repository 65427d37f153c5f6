package com.evdedex.infra.log

import android.util.Log
import com.evdedex.infra.errors.ErrorCode

/**
 * The SDK's log: every line goes to android.util.Log under the caller's tag; errors carry their
 * ErrorCode in front of the message.
 */
object LPLog {

    fun v(tag: String, message: String) {
        Log.v(tag, message)
    }

    @JvmOverloads
    fun d(tag: String, message: String, throwable: Throwable? = null) {
        Log.d(tag, message, throwable)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmOverloads
    fun w(tag: String, message: String, throwable: Throwable? = null) {
        Log.w(tag, message, throwable)
    }

    /**
     * The code's name goes first, e.g. "ERR_00000155: message"; JvmOverloads gives Java callers a
     * form without the throwable.
     */
    @JvmOverloads
    fun e(tag: String, errorCode: ErrorCode, message: String, throwable: Throwable? = null) {
        Log.e(tag, "$errorCode: $message", throwable)
    }
}
