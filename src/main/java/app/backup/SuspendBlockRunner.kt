package app.backup

import kotlinx.coroutines.CoroutineScope

/** Runs [block] from within a coroutine scope and returns its result. */
class SuspendBlockRunner(val block: suspend () -> Any?) : suspend (CoroutineScope) -> Any? {
    /**
     * The scope argument is ignored; only the stored block runs.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return block()
    }

}
