package app.library

suspend fun saveSeriesName(
    repository: LibraryViewModel,
    bookId: Long,
    seriesName: String,
    seriesIndex: Float?,
) {
    // Saves by name only, with no series id, unlike saveSeriesAssignment.
    repository.autoLinker.refreshSeriesByKey(
        bookId = bookId,
        seriesKey = seriesName,
        seriesIndex = seriesIndex,
    )
    repository.refreshLibrary()
    repository.writeBackToCalibre(bookId)
}
