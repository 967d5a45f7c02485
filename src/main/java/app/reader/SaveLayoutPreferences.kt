package app.reader

import com.renvalor.reader.domain.model.LayoutPreferences

// Debounces, then persists the book's layout preferences and applies them to the current book.
internal suspend fun ReaderViewModel.saveLayoutPreferences(bookId: Long, prefs: LayoutPreferences) {
    // Debounce
    kotlinx.coroutines.delay(300)

    bookRepository.updateLayoutPreferences(bookId, prefs)
    pendingLayoutPreferences = null
    // Only a current book with a matching bookId is updated. Any other book, or null, is left as
    // it is.
    _book.value = _book.value?.let {
        if (it.bookId == bookId) it.copy(layoutPreferences = prefs) else it
    }
}
