package app.reader

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy

internal class SessionStoreFlusher(
    private val store: ScrollState,
) {
    // Scrolls back by the current offset, i.e. to the start.
    suspend fun flush() {
        // Jumps without animation. At value 340 it scrolls by -340, back to 0.
        store.scrollBy((-store.value).toFloat())
    }
}
