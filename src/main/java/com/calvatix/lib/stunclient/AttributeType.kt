/*
 * Lists the attribute type codes used to build and read messages; isAddressType tells whether a
 * code's value carries an address.
 */
package com.calvatix.lib.stunclient

/**
 * Attribute type codes (RFC 3489 / 5389 / 5780).
 */
object AttributeType {
    const val MAPPED_ADDRESS = 0x0001
    const val RESPONSE_ADDRESS = 0x0002
    const val CHANGE_REQUEST = 0x0003
    const val SOURCE_ADDRESS = 0x0004
    const val CHANGED_ADDRESS = 0x0005
    const val XOR_MAPPED_ADDRESS = 0x0020
    const val RESPONSE_ORIGIN = 0x802B
    const val OTHER_ADDRESS = 0x802C

    /**
     * CHANGE_REQUEST and any code not listed here give false.
     */
    fun isAddressType(type: Int): Boolean {
        return when (type) {
            MAPPED_ADDRESS, RESPONSE_ADDRESS, SOURCE_ADDRESS, CHANGED_ADDRESS,
            XOR_MAPPED_ADDRESS, RESPONSE_ORIGIN, OTHER_ADDRESS -> true
            else -> false
        }
    }
}
