/*
 * Builds a fresh coroutine from a suspend block with a receiver, reusing the block's own factory
 * when it has one and otherwise wrapping it in one of two single-step state machines;
 * intercepted() then applies any dispatcher.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * @see kotlin.coroutines.intrinsics.createCoroutineUnintercepted
 */
internal fun <R, T> createCoroutineUnintercepted(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    return when {
        // Blocks that are not BaseContinuationImpl have no create(), so they are wrapped; an empty
        // context selects the restricted wrapper, which needs no interceptor.
        block !is BaseContinuationImpl ->
            return if (probeCompletion.context === EmptyCoroutineContext)
                UninterceptedCoroutine(probeCompletion as Continuation<Any?>, block, receiver)
            else
                InterceptedCoroutine(probeCompletion as Continuation<Any?>, probeCompletion.context, block, receiver)
        else -> block.create(receiver, probeCompletion)
    }
}

/**
 * @see kotlin.coroutines.intrinsics.intercepted
 */
internal fun <T> Continuation<T>.intercepted(): Continuation<T> =
    if (this is ContinuationImpl) intercepted() as Continuation<T> else this
