package com.calvatix.lib.stunclient

/**
 * An attribute of a message. Length is the unpadded value size.
 */
abstract class StunAttribute(val type: Int, val length: Int) {
    abstract fun toTlv(): Tlv

    abstract fun describeValue(): String

    override fun toString(): String {
        return String.format("0x%04x %s", type, describeValue())
    }
}

typealias StunAttr = StunAttribute
