/*
 * Maps the four Binding message classes to their 16-bit codes, and fromCode turns a code read from
 * a header back into its entry.
 */
package com.calvatix.lib.stunclient

/**
 * STUN message types (method Binding, with its classes).
 */
enum class MessageType(val code: Int) {
    BINDING_REQUEST(0x0001),
    BINDING_INDICATION(0x0011),
    BINDING_RESPONSE(0x0101),
    BINDING_ERROR_RESPONSE(0x0111);

    companion object {
        @Throws(StunMessageException::class)
        fun fromCode(code: Int): MessageType {
            // Scans the four entries in order; any other code, such as 0x0002, throws.
            for (type in values()) {
                if (type.code == code) {
                    return type
                }
            }
            throw StunMessageException(String.format("unknown message type 0x%04x", code))
        }
    }
}
