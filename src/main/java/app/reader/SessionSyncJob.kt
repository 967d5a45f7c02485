package app.reader

import android.util.Log
import kotlinx.coroutines.delay

/**
 * After a layout change, waits briefly and then records the current
 * locator as the session tracking position.
 */
internal class SessionSyncJob(
    private val viewModel: ReaderViewModel,
) {
    suspend fun run() {
        // Cancelling the job during this delay skips the save.
        delay(500) // allow layout to settle
        val loc = viewModel.currentLocator.value
        if (loc != null) {
            val locatorStr = viewModel.locatorKey(loc)
            // A blank key is never stored as the session location.
            if (locatorStr.isNotBlank()) {
                viewModel.sessionLocation = locatorStr
                Log.d("ReaderViewModel", "Synced session tracking after layout change: $locatorStr")
            }
        }
    }
}
