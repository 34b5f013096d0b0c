/*
 * Builds and parses STUN messages made of a 20-byte header (type code, body length, transaction
 * id) followed by attributes, each padded to a four-byte boundary. parse walks the body Tlv by
 * Tlv, turning address types into AddressAttribute and all others into RawAttribute. toBytes sizes
 * its buffer from attributesLength, then writes the header and the padded Tlvs. Both use the same
 * padding rule, so each reads the lengths the other writes.
 */
package com.calvatix.lib.stunclient

import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.nio.ByteOrder

class StunMessage(
    var messageType: MessageType,
    var transactionId: TransactionId
) {
    companion object {

        @Throws(StunException::class, UnknownHostException::class)
        fun parse(bytes: ByteArray, start: Int = 0, length: Int = bytes.size - start): StunMessage {
            val messageTypeCode = ByteUtils.readUInt16(bytes, start)
            val messageLength = ByteUtils.readUInt16(bytes, start + 2)
            // Rejects a body longer than the bytes given: messageLength 12 needs at least 32
            // bytes, so length 30 throws.
            if (messageLength + 20 > length) {
                throw StunException("stun message length exceed packet length: msg:" + messageLength + " packet:" + length)
            }

            if (messageLength < 0 || messageLength % 4 != 0) {
                throw StunException("bad message length: " + messageLength)
            }

            val messageTransactionId = TransactionId(bytes, start + 4)
            val message = StunMessage(messageTypeCode, messageTransactionId)
            var offset = 0
            while (offset < messageLength) {
                // Attributes start after the 20-byte header, and offset counts body bytes only.
                val tlv: Tlv = Tlv.parse(bytes, start + offset + 20)
                // Address attributes also receive the whole packet and position start+8, so their
                // parsing can read header bytes outside the value.
                if (AttributeType.isAddressType(tlv.type)) {
                    message.addAttributes(
                        AddressAttribute.parse(
                            tlv.type,
                            tlv.value,
                            0,
                            bytes,
                            start + 8
                        )
                    )
                } else {
                    message.addAttributes(RawAttribute.fromTlv(tlv))
                }
                // 4-byte header plus value, padded to a multiple of 4
                offset += tlv.value.size + 7 and 3.inv()
            }
            return message
        }
    }

    val attributes = mutableListOf<StunAttribute>()

    @Throws(StunMessageException::class)
    constructor(type: Int, transactionId: TransactionId) : this(MessageType.fromCode(type), transactionId)
    @Throws(StunMessageException::class)
    constructor(type: Int) : this(MessageType.fromCode(type))
    constructor(messageType: MessageType) : this(messageType, TransactionId.random())


    /**
     * Each attribute's wire size is (length+7) with the low two bits cleared: length 5 gives 12, a
     * 4-byte header plus 8 padded value bytes.
     */
    private fun attributesLength(): Int {
        var total = 0
        for (attr in attributes) {
            total += attr.length + 7 and 3.inv()
        }
        return total
    }

    fun addAttributes(vararg attr: StunAttribute): StunMessage {
        for (attribute in attr) {
            attributes.add(attribute)
        }
        return this
    }

    fun toBytes(): ByteArray {
        val length = attributesLength()
        val bs = ByteArray(length + 20)
        val buffer = ByteBuffer.wrap(bs).order(ByteOrder.BIG_ENDIAN)
        // The length field excludes the 20-byte header, matching what parse reads back.
        buffer.putShort(messageType.code.toShort())
            .putShort(length.toShort())
            .put(transactionId.toBytes())
        for (attr in attributes) {
            ByteUtils.putTlv(buffer, attr.toTlv())
            // Pads each value to a multiple of four: length 5 gets 3 bytes and length 8 none,
            // which fills the buffer exactly as attributesLength sized it.
            val padding = (4 - attr.length % 4) % 4
            for (paddingIndex in 1..padding) {
                buffer.put((paddingIndex + 208).toByte())
            }
        }
        return bs
    }

    fun describe(): String {
        val builder = StringBuilder("StunMessage [")
        builder.append(transactionId.describe())
        builder.append(':')
        builder.append(messageType)
        builder.append(':')
        // This is the padded body size; the attribute count is appended below.
        builder.append(attributesLength())
        builder.append("]\nattrs:")
        builder.append(attributes.size)
        builder.append('\n')
        for (attr in attributes) {
            builder.append(attr.toString())
            builder.append('\n')
        }
        return builder.toString()
    }
}
