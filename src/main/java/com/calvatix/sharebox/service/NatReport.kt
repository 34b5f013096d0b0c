/*
 * Runs NatTypeDetector against the given server with detector output sent to JCLog at debug level,
 * then puts the current time, NAT type name and formatted trace into a JSONObject and logs the
 * trace.
 */
package com.calvatix.sharebox.service

import com.calvatix.framwork.log.JCLog
import com.calvatix.lib.stunclient.NatTypeDetector
import com.calvatix.sharebox.service.session.JsonUtils
import org.json.JSONObject

object NatReport {
    const val TAG = "NatReport"

    /**
     * The default empty interface and port 0 are passed unchanged as useIf and usePort.
     */
    fun report(server: String, networkInterface: String = "", localPort:Int = 0) {
        val nat = NatTypeDetector(server = server, useIf = networkInterface, usePort = localPort) { log ->
            JCLog.d(TAG, log)
        }

        nat.detectNatType()

        val report = JSONObject().apply {
            JsonUtils.put(this, "timestamp", System.currentTimeMillis())
            JsonUtils.put(this, "natType", nat.natTypeName)
            JsonUtils.put(this, "trace", nat.trace.format())
        }

        JCLog.d(TAG, nat.trace.format())
    }
}
