package com.calvatix.lib.stunclient

/**
 * A STUN exchange or message that failed.
 */
open class StunException(message: String = "") : Exception(message) {
}
