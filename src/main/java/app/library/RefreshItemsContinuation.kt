package app.library

import account.canAccessFile
import androidx.lifecycle.viewModelScope
import com.renvalor.reader.domain.model.Book
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Schedules chapter indexing for pending books and publishes the lists of
 * inaccessible books and books still waiting for a series lookup.
 */
internal suspend fun refreshItemsContinuation(
    viewModel: LibraryViewModel,
    items: List<Book>,
    cancelled: Boolean,
) {
    if (cancelled) return

    // Cancellation is checked only once, before this 350 ms pause.
    delay(350L)
    for (book in items) {
        // Only saved books whose chapter index is still pending are indexed. Books with neither a
        // path nor a URI are skipped entirely.
        if (book.bookId > 0 && book.chapterIndexStatus.equals("pending", ignoreCase = true)) {
            val filePath = book.filePath
            if (filePath.isNullOrBlank() && book.fileUri.isNullOrBlank()) continue
            val fileAccessible = canAccessFile(viewModel.application, filePath, book.fileUri)
            if (!fileAccessible) {
                // The file can't be reached, so the book is marked as waiting for permission instead.
                viewModel.viewModelScope.launch {
                    SyncPendingBook(viewModel, book)
                }
                continue
            }
            viewModel.chapterIndexService.schedule(book)
        }
    }
    val hidden = viewModel.backupPreferences.hiddenIds()
    // Keeps only books that are unreachable and not hidden. Each file's access is checked again
    // here.
    viewModel._bookListState.value = items.filterNot {
        canAccessFile(viewModel.application, it.filePath, it.fileUri) || it.bookId in hidden
    }
    viewModel._chapterIndexState.value = items.filter { it.pendingSeriesLookup && it.seriesId == null }
}
