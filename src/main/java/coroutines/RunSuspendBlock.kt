/*
 * Starts a no-argument suspend block on its first resume, passing itself as the block's
 * continuation; a second resume returns the block's result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

/**
 * Continuation that starts [block] on its first resume and passes the next resumed value straight through.
 */
internal class RunSuspendBlock(
    completion: Continuation<*>,
    private val block: suspend () -> Any?,
) : RestrictedContinuationImpl(completion as Continuation<Any?>) {
    /**
     * 0 before start, 1 awaiting the block, 2 finished; any further resume throws.
     */
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                // A failed first resume throws here, so the block never runs.
                result.getOrThrow()
                (block as Function1<Continuation<Any?>, Any?>).invoke(this)
            }
            1 -> {
                label = 2
                result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
