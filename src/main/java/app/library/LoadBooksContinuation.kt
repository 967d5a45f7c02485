package app.library

internal suspend fun LibraryViewModel.loadBooks() {
    // Clear any leftover pending-series-lookup flags
    val pending = bookRepository.getPendingSeriesLookupBooks()
    // One update per pending book; when none are pending, only the list of waiting books is emptied.
    for (book in pending) {
        bookRepository.setPendingSeriesLookup(book.bookId, false)
    }
    _chapterIndexState.value = emptyList()
}
