package app.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A [CoroutineScope] that is cancelled when it is closed.
 */
class CloseableScope(
    override val coroutineContext: CoroutineContext,
) : AutoCloseable, CoroutineScope {
    override fun close() {
        // Cancels the context's Job, if it has one; a context without a Job is left as is.
        coroutineContext.cancel(null)
    }
}
