package kotlin

import kotlin.coroutines.RestrictsSuspension

@SinceKotlin("1.4")
@RestrictsSuspension
@ExperimentalStdlibApi
public sealed class DeepRecursiveScope<T, R> {
    /**
     * ERROR level makes any call to this invoke fail to compile; the throwing body is never meant to
     * run.
     */
    @Deprecated(
        message = "'invoke' should not be called from DeepRecursiveScope. Use 'callRecursive' to do recursion in the heap instead of the call stack.",
        replaceWith = ReplaceWith("this.callRecursive(value)"),
        level = DeprecationLevel.ERROR
    )
    public fun DeepRecursiveFunction<*, *>.invoke(value: Any?): Nothing =
        throw UnsupportedOperationException("Should not be called from DeepRecursiveScope")

    public abstract suspend fun callRecursive(value: T): R

    public abstract suspend fun <U, S> DeepRecursiveFunction<U, S>.callRecursive(value: U): S
}
