/*
 * A two-step state machine that runs a suspend block with its receiver under a given context, so
 * the block can be intercepted and dispatched. Its first resume starts the block, and a later
 * resume delivers the block's suspended result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class InterceptedCoroutine<R>(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: suspend R.() -> Any?,
    private val receiver: R
) : ContinuationImpl(completion, context) {

    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
        0 -> {
            // The label is advanced before invoking, so if the block suspends, the next resume
            // goes to step 1.
            label = 1
            result.getOrThrow()
            (block as Function2<R, Continuation<Any?>, Any?>).invoke(receiver, this)
        }
        1 -> {
            label = 2
            // This is the block's value after it suspended, or the rethrown failure.
            result.getOrThrow()
        }
        else -> error("This coroutine had already completed")
    }
}
