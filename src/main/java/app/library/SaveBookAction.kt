/*
 * Refreshes view-model data after a save: it reloads the book's series only when bookTitle is null
 * and book is present, then, independently, reloads deep recall with true whenever the current
 * deepRecallId is non-blank.
 */
package app.library

import com.renvalor.reader.domain.model.Book

class SaveBookAction(
    val bookTitle: String?,
    val book: Book?,
    val viewModel: LibraryViewModel
) {
    suspend operator fun invoke() {
        if (bookTitle == null && book != null) {
            viewModel.reloadSeriesFor(book)
        }
        val dragonContext = viewModel.deepRecallUiState.value.deepRecallId
        if (dragonContext != null && !dragonContext.isBlank()) {
            viewModel.reloadDeepRecall(dragonContext, true)
        }
    }
}
