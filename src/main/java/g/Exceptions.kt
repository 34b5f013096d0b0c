package g

/**
 * Inlined, so each call site invokes n.a directly, passing this first.
 */
@SinceKotlin("1.1")
public inline fun Throwable.a(exception: Throwable): Unit = n.a(this, exception)
