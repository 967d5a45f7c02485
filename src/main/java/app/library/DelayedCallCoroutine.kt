package app.library

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that hands [delayMs] to the view model's suspending call.
 */
fun delayedCallCoroutine(
    viewModel: LibraryViewModel,
    delayMs: Long
): suspend CoroutineScope.() -> Unit = {
    viewModel.scheduler.yieldDelay(delayMs)
}
