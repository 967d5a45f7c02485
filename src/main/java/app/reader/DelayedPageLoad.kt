package app.reader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Locator

/**
 * Waits briefly, computes the result for the selected text off the main thread and
 * publishes it together with the text and its locator.
 */
internal suspend fun ReaderViewModel.delayedPageLoad(
    text: String,
    locator: Locator,
) {
    // Fixed 50 ms pause before the analysis. The event is set only after the IO work returns.
    kotlinx.coroutines.delay(50)
    withContext(Dispatchers.IO) {
        PersonNameClassifier(text, this@delayedPageLoad).classify()
    }.also {
        selectionEvent.value = TextSelection(text, locator, it)
    }
}
