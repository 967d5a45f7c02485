package app.library

/**
 * Suspending update of a book's series, followed by a refresh.
 */
private suspend fun updateSeriesAndRefresh(
    viewModel: LibraryViewModel,
    bookId: Long,
    normalizedSeries: String?,
    normalizedSagaIndex: Float?,
    sagaDisplayName: String?,
) {
    // refreshSeries runs only after updateSeries returns.
    viewModel.updateSeries(bookId, normalizedSeries, normalizedSagaIndex, sagaDisplayName)
    viewModel.refreshSeries()
}
