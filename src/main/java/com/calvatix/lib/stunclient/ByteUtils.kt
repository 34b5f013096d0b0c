/*
 * Wire-format helpers: a bounds-checked big-endian 16-bit read, a TLV writer into a ByteBuffer,
 * and lowercase hex output.
 */
package com.calvatix.lib.stunclient

import java.nio.ByteBuffer

object ByteUtils {
    @Throws(StunException::class)
    fun readUInt16(bytes: ByteArray, offset: Int): Int {
        // Fewer than two bytes left gives StunException, not an index error, e.g. offset 9 of 10
        // bytes.
        if (offset < 0 || offset + 2 > bytes.size) {
            throw StunException("read past the end: $offset of ${bytes.size} bytes")
        }
        // Each byte is masked with 0xff so it reads unsigned: bytes 0x80, 0x01 give 32769.
        return (bytes[offset].toInt() and 0xff shl 8) or (bytes[offset + 1].toInt() and 0xff)
    }

    /**
     * Writes type, length and value; the caller adds the padding.
     */
    fun putTlv(buffer: ByteBuffer, tlv: Tlv) {
        buffer.putShort(tlv.type.toShort())
            .putShort(tlv.value.size.toShort())
            .put(tlv.value)
    }

    fun toHex(bytes: ByteArray): String {
        val builder = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            builder.append(String.format("%02x", b.toInt() and 0xff))
        }
        return builder.toString()
    }
}
