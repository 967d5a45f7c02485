package app.library

import com.renvalor.reader.domain.model.Book

/** savePermission, as refreshItemsContinuation launches it for a pending book whose file can't be reached. */
internal suspend fun SyncPendingBook(viewModel: LibraryViewModel, book: Book) = viewModel.savePermission(book)

internal suspend fun LibraryViewModel.savePermission(book: Book) {
    // Stores the literal "permission" with both numeric arguments set to zero.
    bookRepository.updateReadingProgress(book.bookId, "permission", 0, 0)
}
