/*
 * Parses the highlight's stored locator JSON and, if it parses, emits it on bookEventFlow, then
 * passes it to onLocatorChanged. Cancellation is rethrown, and other failures are only logged.
 */
package app.reader

import android.util.Log
import app.book.model.Highlight
import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

internal suspend fun ReaderViewModel.navigateToHighlight(highlight: Highlight) {
  try {
    val locator = Locator.fromJSON(JSONObject(highlight.locator)) ?: return
    bookEventFlow.emit(locator)
    onLocatorChanged(locator)
  } catch (e: CancellationException) {
    throw e
  } catch (e: Exception) {
    Log.e("ReaderViewModel", "Failed to navigate to highlight: ${e.message}")
  }
}
