/*
 * Marks a book as AI-enabled and then persists it, reports it and publishes it.
 */
package app.reader

import com.renvalor.reader.domain.model.Book

private suspend fun saveBookState(book: Book, viewModel: ReaderViewModel) {
    val enabledBook = book.copy(aiEnabled = true)
    viewModel.bookRepository.saveBook(enabledBook)
    viewModel.freeTierManager.onBookSaved(enabledBook.bookId.toString())
    // Published last, so observers only see the book after it is saved.
    viewModel.currentBook.value = enabledBook
}
