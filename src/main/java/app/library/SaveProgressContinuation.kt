/*
 * Marks a stored book as finished or not started by rewriting its JSON reading locator and passing
 * the result to scheduleBackup. An existing locator that parses is edited in place; otherwise a
 * new one is built. An unknown book id returns without doing anything.
 */
package app.library

private suspend fun LibraryViewModel.saveProgress(bookId: Long, isFinished: Boolean) {
    val book = bookRepository.getBook(bookId) ?: return
    val progressPercent = (if (isFinished) 1.0 else 0.0).coerceIn(0.0, 1.0)
    val lastLoc = book.lastLocation
    // Update the existing locator; a missing or unparsable one is replaced by a fresh locator
    val updatedLocatorJson = try {
        if (lastLoc != null && lastLoc.isNotBlank()) {
            val obj = org.json.JSONObject(lastLoc)
            val locations = obj.optJSONObject("locations") ?: org.json.JSONObject().also { obj.put("locations", it) }
            locations.put("totalProgression", progressPercent)
            // totalProgression is always set, but progression is overwritten only when the locator
            // already has it.
            if (locations.has("progression")) {
                locations.put("progression", progressPercent)
            }
            obj.toString()
        } else {
            null
        }
    } catch (e: Exception) {
        // Malformed JSON falls through to the fresh locator below instead of failing the save.
        null
    }
    val newLocatorJson = updatedLocatorJson ?: run {
        val obj = org.json.JSONObject()
        obj.put("href", "")
        obj.put("type", "application/xhtml+xml")
        val locations = org.json.JSONObject().apply {
            put("totalProgression", progressPercent)
            put("progression", progressPercent)
            put("position", if (progressPercent >= 1.0) 1 else 0)
        }
        obj.put("locations", locations)
        obj.toString()
    }

    bookRepository.scheduleBackup(bookId, newLocatorJson)
}
