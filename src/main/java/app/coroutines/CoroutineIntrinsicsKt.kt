/*
 * Builds and intercepts coroutines using internal coroutine classes, which the suppressions make
 * reachable. The builder turns a suspending receiver lambda into a Continuation<Unit> that starts
 * the lambda on its first resume. intercepted wraps a continuation with the interceptor from its
 * context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

// Wraps the block in a fresh continuation that runs it on first resume, without interception.
public fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas extend BaseContinuationImpl, so they can build their own state
    // machine directly.
    return if (this is BaseContinuationImpl) {
        create(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        // RestrictedContinuationImpl accepts only an empty context, so any other context needs
        // ContinuationImpl.
        if (context === EmptyCoroutineContext) {
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        // On the first resume it rethrows any exception it was resumed with. It
                        // then runs the block with this object as the block's continuation. If the
                        // block suspends, its eventual result comes back through label 1.
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        } else {
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        // The block's result is handed on to completion. Any later resume reaches
                        // the error branch.
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        }
    }
}

public fun <T> Continuation<T>.intercepted(): Continuation<T> {
    // Only a ContinuationImpl can look up an interceptor; any other continuation is returned
    // unchanged.
    return (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this
}
