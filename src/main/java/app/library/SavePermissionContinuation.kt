package app.library

import com.renvalor.reader.domain.model.Book

internal suspend fun LibraryViewModel.savePermission(book: Book) {
    // Stores the literal "permission" with both numeric arguments set to zero.
    bookRepository.updateReadingProgress(book.bookId, "permission", 0, 0)
}
