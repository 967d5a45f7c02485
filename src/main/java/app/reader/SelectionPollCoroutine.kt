package app.reader

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import org.readium.r2.navigator.Selection
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator

/**
 * After a short delay, passes the navigator's current non-empty selection to [highlightCallback]
 * if it differs from the last one or [timestampState] is less than 500 ms old.
 */
suspend fun SelectionPollCoroutine(
    navigatorState: MutableState<EpubNavigatorFragment?>,
    highlightCallback: (String, Locator) -> Unit,
    selectionJsonState: MutableState<String?>,
    timestampState: MutableState<Long>
) {
    delay(50L)
    // Returns silently if no navigator has been created yet.
    val navigator = navigatorState.value ?: return
    val selection: Selection? = navigator.currentSelection()
    if (selection != null) {
        val text = selection.locator.text.highlight ?: ""
        val string = selection.locator.toJSON().toString()
        // A selection with missing or empty highlight text is ignored.
        if (text.isNotEmpty()) {
            // An unchanged selection is still reported while timestampState is under 500 ms old.
            // For example, with a timestamp of 1000 and a current time of 1400, 400 < 500, so it
            // passes.
            if (string != selectionJsonState.value
                || System.currentTimeMillis() - timestampState.value < 500L
            ) {
                selectionJsonState.value = string
                highlightCallback(text, selection.locator)
            }
        }
    }
}
