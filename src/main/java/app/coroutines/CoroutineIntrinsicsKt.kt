/*
 * Creates and runs coroutines from suspend extension lambdas without any dispatcher.
 * createUninterceptedCoroutine returns an unstarted continuation, startUninterceptedOrReturn runs
 * the lambda at once on the caller's thread, and interceptedOrSelf adds dispatch afterwards. Both
 * builders first pass the completion through probeCoroutineCreated. They use a restricted
 * continuation when the context is EmptyCoroutineContext.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

public fun <R, T> (suspend R.() -> T).createUninterceptedCoroutine(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    // A compiled suspend lambda can build a fresh state machine bound to receiver and completion.
    // Any other implementation is wrapped in the hand-written machine below.
    return if (this is BaseContinuationImpl) {
        create(receiver, probeCompletion)
    } else {
        val context = probeCompletion.context
        if (context === EmptyCoroutineContext) {
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                /**
                 * Label 0 is the first resume: a failure is rethrown, otherwise the lambda is
                 * called with this object as its continuation. Label 1 receives the lambda's
                 * result after it suspended and hands it on, so the completion resumes. Any later
                 * resume throws.
                 */
                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createUninterceptedCoroutine as Function2<R, Continuation<T>, Any?>)
                                .invoke(receiver, this as Continuation<T>)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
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
                            (this@createUninterceptedCoroutine as Function2<R, Continuation<T>, Any?>)
                                .invoke(receiver, this as Continuation<T>)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
            }
        }
    }
}

// Wraps the completion so that a suspend function can be invoked directly with it
private fun <T> createSimpleCoroutine(completion: Continuation<T>): Continuation<T> {
    val context = completion.context
    return if (context === EmptyCoroutineContext) {
        object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            /**
             * Passes the result straight through, so a function that finishes after suspending
             * resumes the completion with its value or exception.
             */
            override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        }
    } else {
        object : ContinuationImpl(completion as Continuation<Any?>, context) {
            override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        }
    }
}

/**
 * Only a ContinuationImpl can get a dispatching wrapper from the context's interceptor. Any other
 * continuation is returned unchanged.
 */
public fun <T> Continuation<T>.interceptedOrSelf(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this

/**
 * If the lambda finishes without suspending, its value is returned here and the completion is not
 * resumed. Otherwise COROUTINE_SUSPENDED is returned and the completion is resumed later.
 */
public fun <R, T> (suspend R.() -> T).startUninterceptedOrReturn(
    receiver: R,
    completion: Continuation<T>
): Any? =
    (this as Function2<R, Continuation<T>, Any?>)
        .invoke(receiver, createSimpleCoroutine(probeCoroutineCreated(completion)))
