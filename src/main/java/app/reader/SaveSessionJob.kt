/*
 * Saves or clears the session keyed by the current locator, logging any failure.
 */
package app.reader

import android.util.Log

private suspend fun ReaderViewModel.persistSession(href: String, progress: Long) {
  try {
    val id = ReaderViewModel.locatorKey(currentLocator.value)
    // A blank key skips all writes, and a blank href clears the session instead of saving it.
    if (id.isBlank()) return
    if (href.isBlank()) sessionRepository.clearSession(id, progress) else sessionRepository.saveSession(id, href, progress)
  } catch (e: Exception) {
    Log.e("ReaderViewModel", "Failed to save session in onCleared", e)
  }
}
