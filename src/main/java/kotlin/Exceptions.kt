package kotlin

import kotlin.internal.IMPLEMENTATIONS

/**
 * Inlined, so each call site invokes IMPLEMENTATIONS.addSuppressed directly, passing this first.
 */
@SinceKotlin("1.1")
public inline fun Throwable.addSuppressed(exception: Throwable): Unit = IMPLEMENTATIONS.addSuppressed(this, exception)
