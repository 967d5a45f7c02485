package app.reader

import com.renvalor.reader.domain.model.Book

// ══ Coroutine extraction for ReaderViewModel ══

/**
 * Check if a book has pending or unprocessed recall sessions.
 * Used at book open to decide whether to show the dialog.
 */
internal suspend fun hasPendingRecallCoroutine(viewModel: ReaderViewModel, book: Book): Boolean {
    val pending = viewModel.sessionRepository.getPendingRecall(book.bookId)
    val sessions = viewModel.sessionRepository.getUnsummarizedSessions(book.bookId)
    // Both queries always run. Either a pending recall or any unsummarized session is enough to
    // return true.
    return pending != null || sessions.isNotEmpty()
}
