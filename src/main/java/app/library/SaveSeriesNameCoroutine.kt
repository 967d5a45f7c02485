/*
 * Saves and refreshes through saveSeriesNameAndRefresh, then writes the book back out.
 */
package app.library

suspend fun saveSeriesName(
    repository: LibraryViewModel,
    bookId: Long,
    seriesName: String,
    seriesIndex: Float?,
) {
    saveSeriesNameAndRefresh(repository, bookId, seriesName, seriesIndex)
    repository.writeBackToCalibre(bookId)
}
