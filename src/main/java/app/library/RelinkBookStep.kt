package app.library

/** Calls [relinkBook] with the two given values. */
private suspend fun LibraryViewModel.relinkBookStep(
    coverPath: String?,
    seriesId: String
) {
    // coverPath is passed through unchanged, including null.
    relinkBook(coverPath, seriesId)
}
