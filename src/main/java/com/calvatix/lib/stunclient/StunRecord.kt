/*
 * Holds one exchange's timing and the address and port its response came from; setters fill it and
 * read-only properties expose it next to the shared EventLog.
 */
package com.calvatix.lib.stunclient

import java.net.InetAddress

/**
 * Timing and origin of one request/response exchange.
 */
open class StunRecord(val eventLog: EventLog) {
    private var startTs = 0L
    private var endTs = 0L
    private var remoteAddr: InetAddress? = null
    private var remotePortValue = 0

    val responseAddress get() = remoteAddr
    val responsePort get() = remotePortValue
    /**
     * This is 0 until either time is set; if only the start time is set, the result is negative.
     */
    val duration get() = endTs - startTs

    fun setStartTime(ts: Long) {
        startTs = ts
    }

    fun setEndTime(ts: Long) {
        endTs = ts
    }

    fun setRemoteAddress(address: InetAddress) {
        remoteAddr = address
    }

    fun setRemotePort(port: Int) {
        remotePortValue = port
    }
}
