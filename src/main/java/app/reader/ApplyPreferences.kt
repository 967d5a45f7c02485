/*
 * Reapplies EPUB reader preferences while keeping the reading position. It reads the navigator
 * from a Compose state holder, captures its current locator, submits the new preferences, then
 * after a short pause navigates back to the saved locator. Nothing happens while the fragment is
 * absent, detached or without an activity.
 */
package app.reader

import android.util.Log
import androidx.compose.runtime.MutableState
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.epub.EpubPreferences

internal suspend fun applyPreferences(navigatorHolder: MutableState<EpubNavigatorFragment?>, prefs: EpubPreferences) {
    val navigator = navigatorHolder.value ?: return
    if (!navigator.isAdded) return
    if (navigator.activity == null) return

    // An IllegalStateException from any step ends the call silently, with no position restore.
    try {
        // Save current position before preference changes trigger relayout
        val currentLocator = navigator.currentLocator.value

        Log.d("EpubReaderView", "Submitting prefs: columnCount=${prefs.columnCount}, scroll=${prefs.scroll}, " +
                "publisherStyles=${prefs.publisherStyles}")
        navigator.submitPreferences(prefs)

        // Wait for layout to settle, then restore position
        if (currentLocator != null) {
            // The 100 ms pause gives the relayout from submitPreferences time to run; jumping back
            // at once could land before the new layout exists.
            kotlinx.coroutines.delay(100)
            navigator.go(currentLocator, animated = false)
            Log.d("EpubReaderView", "Restored position after layout change: ${currentLocator.locations.progression}")
        }
    } catch (_: IllegalStateException) {}
}
