/*
 * Loads up to 50 summarized sessions for the book's id into series state, then feeds them onward
 * only for pro users.
 */
package app.library

import com.renvalor.reader.domain.model.Book

suspend fun loadBooksPage(viewModel: LibraryViewModel, request: Book) {
    val firstPage = viewModel.sessionRepository.getSummarizedSessions(
        request.bookId,
        50,
    )
    viewModel.getSeriesListState.value = firstPage
    if (!viewModel.sessionManager.isPro()) {
        return
    }
    viewModel.feedJob(
        request = request,
        pagePayload = firstPage,
    )
}
