/*
 * Opens a reading session at the current locator and updates the view model's session state to
 * match.
 */
package app.reader

import android.util.Log

internal suspend fun startManualSession(viewModel: ReaderViewModel) {
    val locator = viewModel.currentLocator.value
    val startCfi = viewModel.locatorKey(locator)
    // A blank key from locatorKey means no session is created and no state changes.
    if (startCfi.isBlank()) {
        return
    }
    val now = System.currentTimeMillis()
    // The session starts with its end equal to its start, since nothing has been read yet.
    val id = viewModel.sessionRepository.createSession(
        app.book.entity.SessionEntity(
            bookId = viewModel.bookId,
            startCfi = startCfi,
            endCfi = startCfi,
            startTime = now
        )
    )
    viewModel.sessionId.value = id
    // A second clock read, so this value can be a few milliseconds later than startTime.
    viewModel.sessionSignalFlow.value = System.currentTimeMillis()
    viewModel.sessionActive.value = true
    viewModel.lastSessionLocation = ""
    viewModel.sessionLocation = startCfi
    // Falls back to the raw key when there is no chapter title.
    viewModel.sessionStartLabel = viewModel._currentChapterTitle.value ?: startCfi
    Log.d("ReaderViewModel", "Started manual session $id at $startCfi")
}
