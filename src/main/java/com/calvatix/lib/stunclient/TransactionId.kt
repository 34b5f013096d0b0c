package com.calvatix.lib.stunclient

import java.security.SecureRandom

/**
 * The 16 bytes after the type and length of a message header: the magic cookie and the 12-byte
 * transaction id. Two ids are equal when all 16 bytes are.
 */
class TransactionId(bytes: ByteArray, offset: Int) {
    private val bytes: ByteArray

    init {
        if (offset < 0 || offset + LENGTH > bytes.size) {
            throw StunException("short transaction id at $offset of ${bytes.size} bytes")
        }
        this.bytes = bytes.copyOfRange(offset, offset + LENGTH)
    }

    fun toBytes(): ByteArray = bytes.copyOf()

    fun describe(): String = ByteUtils.toHex(bytes.copyOfRange(4, LENGTH))

    override fun equals(other: Any?): Boolean = other is TransactionId && bytes.contentEquals(other.bytes)

    override fun hashCode(): Int = bytes.contentHashCode()

    override fun toString(): String = describe()

    companion object {
        const val LENGTH = 16
        const val MAGIC_COOKIE = 0x2112A442

        private val random = SecureRandom()

        fun random(): TransactionId {
            val id = ByteArray(LENGTH)
            random.nextBytes(id)
            id[0] = (MAGIC_COOKIE ushr 24).toByte()
            id[1] = (MAGIC_COOKIE ushr 16).toByte()
            id[2] = (MAGIC_COOKIE ushr 8).toByte()
            id[3] = MAGIC_COOKIE.toByte()
            return TransactionId(id, 0)
        }
    }
}
