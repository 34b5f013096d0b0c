/*
 * Stores StunErrorEvent entries in insertion order and renders them as indented text, one per
 * line; logEvent and logMessage also pass "name:message" to the optional logger before storing.
 */
package com.calvatix.lib.stunclient

class EventLog(
    val name: String,
    var logger: ((String) -> Unit)? = null
) {
    val events = mutableListOf<StunErrorEvent>()

    fun addEvent(event: StunErrorEvent) {
        events += event
    }

    fun addMessage(message: String, timestamp: Long = System.currentTimeMillis()) {
        events += StunErrorEvent(message, timestamp)
    }

    fun format(relative: Boolean = false): String {
        // With no events time0 is 0 and the loop never runs, giving an empty string.
        val time0 = events.getOrNull(0)?.timestamp ?: 0L
        return buildString {
            for ((index, event) in events.withIndex()) {
                if (index > 0) appendLine()
                append("  ")

                // Example: events at 1000 and 3500 ms print offsets 0 and 2,500, right-aligned in
                // ten columns.
                if (relative) {
                    // Milliseconds since the first event, then the message
                    append(String.format("%,10d %s", event.timestamp - time0, event.message))
                } else {
                    append(event.toString())
                }
            }
        }
    }

    fun logEvent(event: StunErrorEvent) {
        logger?.invoke("${name}:${event.message}")
        addEvent(event)
    }

    fun logMessage(message: String, timestamp: Long = System.currentTimeMillis()) {
        logger?.invoke("${name}:${message}")
        addMessage(message, timestamp)
    }
}
