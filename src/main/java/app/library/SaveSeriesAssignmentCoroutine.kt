/*
 * Links a book to an existing series, refreshes the library, then writes the book's data back out.
 */
package app.library

suspend fun saveSeriesAssignment(
    repository: LibraryViewModel,
    bookId: Long,
    seriesId: Long,
    seriesName: String,
    seriesIndex: Float?,
) {
    repository.autoLinker.detectSeries(
        bookId = bookId,
        seriesId = seriesId,
        metadataRaw = seriesName,
        seriesIndex = seriesIndex,
    )
    repository.refreshLibrary()
    repository.writeBackToCalibre(bookId)
}
