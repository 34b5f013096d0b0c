package com.calvatix.lib.stunclient

/**
 * An attribute as it is on the wire: type, and value without padding.
 */
class Tlv(val type: Int, val value: ByteArray) {
    companion object {
        @Throws(StunException::class)
        fun parse(bytes: ByteArray, offset: Int): Tlv {
            val type = ByteUtils.readUInt16(bytes, offset)
            val length = ByteUtils.readUInt16(bytes, offset + 2)
            if (offset + 4 + length > bytes.size) {
                throw StunException("attribute 0x${Integer.toHexString(type)} exceeds the message")
            }
            return Tlv(type, bytes.copyOfRange(offset + 4, offset + 4 + length))
        }
    }
}
