/*
 * Assigns a series name and optional index to a book with no parent series, then refreshes the
 * library.
 */
package app.library

suspend fun saveSeriesNameAndRefresh(
    viewModel: LibraryViewModel,
    bookId: Long,
    seriesName: String,
    seriesIndex: Float?,
) {
    viewModel.setSeriesName(
        bookId = bookId,
        seriesName = seriesName,
        seriesSlot = seriesIndex,
        parentSeriesId = null,
    )
    viewModel.refreshLibrary()
}
