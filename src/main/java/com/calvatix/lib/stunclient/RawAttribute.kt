/*
 * Holds a STUN attribute's value as uninterpreted bytes, converting it to and from a Tlv of the
 * same type and describing it as length plus hex.
 */
package com.calvatix.lib.stunclient

class RawAttribute(type: Int, private val bytes: ByteArray) : StunAttribute(type, bytes.size) {
    companion object {
        fun fromTlv(tlv: Tlv): RawAttribute {
            return RawAttribute(tlv.type, tlv.value)
        }
    }

    override fun toTlv(): Tlv {
        return Tlv(type, bytes)
    }

    override fun describeValue(): String {
        val hex = ByteUtils.toHex(bytes)
        return String.format("length:%5d %s", bytes.size, hex)
    }

    fun getBytes(): ByteArray {
        return bytes
    }
}
