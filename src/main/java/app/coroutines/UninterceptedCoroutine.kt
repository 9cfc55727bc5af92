/*
 * Holds the same two-step run of a suspend block as the intercepted variant, but for an empty
 * context. It keeps no interceptor, so the block runs on the thread that resumes it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

internal class UninterceptedCoroutine<R>(
    completion: Continuation<Any?>,
    private val block: suspend R.() -> Any?,
    private val receiver: R
) : RestrictedContinuationImpl(completion) {

    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
        0 -> {
            label = 1
            // A failed start result is thrown here before the block runs.
            result.getOrThrow()
            (block as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
        }
        1 -> {
            // A second resume reaches here only after the block suspended. Any further resume
            // falls through to the error branch.
            label = 2
            result.getOrThrow()
        }
        else -> error("This coroutine had already completed")
    }
}
