package com.calvatix.lib.stunclient

/**
 * CHANGE-REQUEST: asks the server to answer from its other IP and/or other port.
 */
class ChangeRequest(val changeIp: Boolean, val changePort: Boolean) : StunAttribute(AttributeType.CHANGE_REQUEST, 4) {
    override fun toTlv(): Tlv {
        var flags = 0
        if (changeIp) flags = flags or 0x04
        if (changePort) flags = flags or 0x02
        return Tlv(type, byteArrayOf(0, 0, 0, flags.toByte()))
    }

    override fun describeValue(): String = "changeIp:$changeIp changePort:$changePort"
}
