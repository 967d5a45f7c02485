/*
 * Waits ten seconds (the delay is in milliseconds), then resets exportState to null.
 */
package app.library

internal suspend fun LibraryViewModel.delayAndResetExport() {
    kotlinx.coroutines.delay(10_000)
    exportState.value = null
}
