package kotlin

/**
 * Creates a [Pair] from this and [that].
 */
public infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)

/**
 * Returns a [List] containing first and second elements of the pair.
 */
public fun <T> Pair<T, T>.toList(): List<T> = listOf(first, second)

/**
 * Returns a [List] containing first, second, and third elements of the triple.
 */
public fun <T> Triple<T, T, T>.toList(): List<T> = listOf(first, second, third)
