/*
 * Walks all stored books once and skips any added less than 60 000 ms ago. A non-blank lookup key
 * only clears the pending flag. Otherwise the discovery service is asked, and its result is
 * applied.
 */
package app.library

/** Retries the series lookup for books added more than a minute ago. */
internal suspend fun syncStaleItemsContinuation(viewModel: LibraryViewModel) {
    val items = viewModel.bookRepository.getAllBooks()
    for (book in items) {
        if (System.currentTimeMillis() - book.addedTime < 60_000L) continue
        val lookupKey = book.lookupKey
        if (!lookupKey.isBlank()) {
            viewModel.bookRepository.setPendingSeriesLookup(book.bookId, false)
            continue
        }
        val result = viewModel.calibreDiscoveryService.lookup(book.title, book.author, lookupKey)
        applyLookupResult(viewModel, book, result)
    }
}
