package app.library

import android.util.Log
import app.book.entity.deleteByBookId
import app.executors.CrashReporter
import kotlinx.coroutines.flow.update

/**
 * Deletes a book whose file has not been imported yet (needs-file state),
 * together with its pending recalls, sessions, highlights, chapters and
 * entity mentions. Each step is attempted even if an earlier one fails.
 */
class BookDeleteJob(
    private val viewModel: LibraryViewModel,
    private val bookId: Long,
) {
    suspend operator fun invoke() {
    	val chapterIndexService = viewModel.chapterIndexService
    	val readingSession = viewModel.sessionRepository
        // Indexing is cancelled and then awaited, so no indexing runs for this book while its rows
        // are removed.
        chapterIndexService.cancelIndexing(bookId)
        chapterIndexService.waitWhileIndexing(bookId)
        // ReadingSessionManager owns the pending_recalls + sessions delete paths
        // (each call is wrapped separately so a failure in one does not abort
        // the other).
        try {
        	readingSession.pendingRecallDao.deleteByBookId(bookId)
        } catch (e: Exception) {
        	Log.w("LibraryVM", "Failed to delete pending recalls", e)
        }
        
        try {
        	readingSession.deleteSessionsForBook(bookId)
        } catch (e: Exception) {
        	Log.w("LibraryVM", "Failed to delete sessions", e)
        }
        // HighlightRepository delete path
        try {
        	viewModel.highlightRepository.requestRestore(bookId)
        } catch (e: Exception) {
        	Log.w("LibraryVM", "Failed to delete highlights", e)
        }
        
        val chaptersGone = try {
        	viewModel.chapterRepository.deleteChapters(bookId)
        } catch (e: Exception) {
        	Log.w("LibraryVM", "Failed to delete chapters", e)
        	false
        }
        // A failed chapter step is only logged, and the book delete still proceeds.
        if (!chaptersGone) {
            Log.w("LibraryVM", "Chapter deletion failed for needs-file book $bookId - FTS may be corrupt")
        }
        try {
        	viewModel.chapterRepository.replaceEntityMentions(bookId, emptyList())
        } catch (e: Exception) {
        	Log.w("LibraryVM", "Failed to delete mentions", e)
        }
        try {
            // The book leaves the in-memory list only after the repository delete succeeds, so a
            // failure keeps it visible.
            viewModel.bookRepository.deleteBook(bookId)
            viewModel.getAuthorsState.update { list -> list.filter { it.bookId != bookId } }
        } catch (e: Exception) {
            Log.e("LibraryVM", "Failed to delete needs-file book $bookId", e)
            // Failures of the final book delete are reported to crash reporting with the operation
            // and book id.
            CrashReporter.getInstance().apply {
                log("operation", "delete_needs_file_book")
                log("book_id", bookId.toString())
                reportException(e)
            }
        }
    }
}
