/*
 * Writes layout preferences for bookId through bookRepository, logging and swallowing any
 * exception instead of passing it to the caller.
 */
package app.reader

import android.util.Log
import com.renvalor.reader.domain.model.LayoutPreferences

internal suspend fun ReaderViewModel.saveLayout(bookId: Long, preferences: LayoutPreferences) {
  try {
    bookRepository.updateLayoutPreferences(bookId, preferences)
  } catch (e: Exception) {
    Log.e("ReaderViewModel", "Failed to save layout in onCleared", e)
  }
}
