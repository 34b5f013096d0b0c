/*
 * Parses STUN address attributes from their wire value: a family byte, a 16-bit port and a 4- or
 * 16-byte address. For XOR-MAPPED-ADDRESS the port is XORed with the cookie's high 16 bits, and
 * the address with the cookie followed, for IPv6, by the transaction id. The decoded address and
 * port are exposed, while the raw bytes are kept for re-encoding.
 */
package com.calvatix.lib.stunclient

import java.net.InetAddress
import java.net.UnknownHostException

/**
 * An address attribute: family, port and address; for XOR-MAPPED-ADDRESS both are XORed with the
 * magic cookie (and the transaction id for IPv6). The wire value is kept for toTlv.
 */
class AddressAttribute(
    type: Int,
    val address: InetAddress,
    val port: Int,
    private val value: ByteArray
) : StunAttribute(type, value.size) {

    val isOtherAddress get() = type == AttributeType.OTHER_ADDRESS || type == AttributeType.CHANGED_ADDRESS

    val isMappedAddress get() = type == AttributeType.MAPPED_ADDRESS || type == AttributeType.XOR_MAPPED_ADDRESS

    override fun toTlv(): Tlv = Tlv(type, value.copyOf())

    override fun describeValue(): String = "${address.hostAddress}:$port"

    companion object {
        private const val FAMILY_IPV4 = 1
        private const val FAMILY_IPV6 = 2

        /**
         * transactionIdOffset points at the 12-byte transaction id in message, after the cookie.
         */
        @Throws(StunException::class, UnknownHostException::class)
        fun parse(type: Int, value: ByteArray, offset: Int, message: ByteArray, transactionIdOffset: Int): AddressAttribute {
            // Eight bytes is the IPv4 minimum, 4 header bytes plus 4 address bytes; the
            // family-specific length is checked again below.
            if (value.size < offset + 8) {
                throw StunException("short address attribute: ${value.size - offset}")
            }
            val family = value[offset + 1].toInt()
            val addressLength = when (family) {
                FAMILY_IPV4 -> 4
                FAMILY_IPV6 -> 16
                else -> throw StunException("unknown address family $family")
            }
            if (value.size < offset + 4 + addressLength) {
                throw StunException("short address attribute: ${value.size - offset}")
            }
            var port = ByteUtils.readUInt16(value, offset + 2)
            val addressBytes = value.copyOfRange(offset + 4, offset + 4 + addressLength)
            if (type == AttributeType.XOR_MAPPED_ADDRESS) {
                // ushr 16 keeps the cookie's top two bytes, which is what the port is XORed with.
                port = port xor (TransactionId.MAGIC_COOKIE ushr 16)
                val mask = ByteArray(16)
                for (i in 0 until 4) {
                    // Big-endian bytes of the cookie: i=0 takes bits 31..24 and i=3 takes bits
                    // 7..0.
                    mask[i] = (TransactionId.MAGIC_COOKIE ushr (24 - 8 * i)).toByte()
                }
                if (family == FAMILY_IPV6) {
                    if (transactionIdOffset + 12 > message.size) {
                        throw StunException("short message for XOR address")
                    }
                    // Mask bytes 4..15 become the transaction id, so all 16 IPv6 bytes are
                    // unmasked; for IPv4 only the first four mask bytes are used.
                    System.arraycopy(message, transactionIdOffset, mask, 4, 12)
                }
                for (i in addressBytes.indices) {
                    addressBytes[i] = (addressBytes[i].toInt() xor mask[i].toInt()).toByte()
                }
            }
            // Stores only the attribute's own bytes from offset, so toTlv reproduces them without
            // the surrounding data.
            return AddressAttribute(type, InetAddress.getByAddress(addressBytes), port,
                value.copyOfRange(offset, offset + 4 + addressLength))
        }
    }
}
