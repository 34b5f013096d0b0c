/*
 * Exception declared by StunMessage's integer-code constructors; its message defaults to empty.
 */
package com.calvatix.lib.stunclient

class StunMessageException(message: String = "") : StunException(message) {
}
