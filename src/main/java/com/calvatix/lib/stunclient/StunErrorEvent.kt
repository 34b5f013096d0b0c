package com.calvatix.lib.stunclient

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One entry of an EventLog: a message with its time, and the stack of the error behind it if any.
 */
class StunErrorEvent(
    val message: String,
    val timestamp: Long = System.currentTimeMillis(),
    val stackTrace: Array<StackTraceElement>? = null
) {
    override fun toString(): String {
        val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(Date(timestamp))
        val trace = stackTrace?.firstOrNull()
        return if (trace == null) "$time $message" else "$time $message at $trace"
    }
}
