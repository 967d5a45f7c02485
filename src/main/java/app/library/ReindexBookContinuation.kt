/*
 * Rebuilds one book's chapter index as a suspend body run in a coroutine. It loads the book and,
 * when there is no content URI, requires a readable local file. It then waits on the index
 * service, empties the chapter list, marks the source "pending" with the chapter total, cancels
 * earlier indexing and starts indexBook. The id sits in viewModel.activeBooks from the wait to the
 * end. The unreadable-file, not-cleared and thrown-exception paths all set the source to "error"
 * with zero pages.
 */
package app.library

import android.util.Log
import app.executors.CrashReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import java.io.File

internal class ReindexBookContinuation(
    private val viewModel: LibraryViewModel,
    private val bookId: Long,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val book = viewModel.bookRepository.getBook(bookId)
        // An unknown id returns quietly, without touching activeBooks or the stored status.
        if (book == null) {
            return
        }
        // Only books without a content URI depend on a readable local file
        val noUri = book.fileUri.isNullOrBlank()
        // A blank path becomes null instead of File(""), so it fails the check below like a
        // missing file.
        val file = book.filePath.takeIf { it.isNotBlank() }?.let(::File)
        // The file check only decides the outcome when fileUri is blank. A book with a non-blank
        // fileUri goes on even if filePath points nowhere.
        if (noUri && (file == null || !file.exists() || !file.canRead())) {
            Log.e("LibraryVM", "Cannot reindex: file missing at ${book.filePath}")
            viewModel.bookRepository.updateBookSource(
                bookId = bookId,
                source = "error",
                currentPage = 0,
                totalPages = 0
            )
            return
        }

        // The id is added just before the try, so the finally removes it on every later path,
        // including the early return after a failed clear.
        viewModel.activeBooks.update { it + bookId }
        try {
            // A false result and a thrown exception are handled the same way: both count as the
            // old index not being cleared.
            val cleared = try {
                viewModel.chapterIndexService.waitWhileIndexing(bookId)
            } catch (error: Exception) {
                Log.e("LibraryVM", "Failed to clear index for reindex", error)
                false
            }
            if (!cleared) {
                Log.e("LibraryVM", "Cannot reindex: failed to clear old index (FTS issue)")
                viewModel.bookRepository.updateBookSource(
                    bookId = bookId,
                    source = "error",
                    currentPage = 0,
                    totalPages = 0
                )
                return
            }
            viewModel.chapterIndexService.replaceChapters(bookId, emptyList())

            // A negative stored total is stored as 0; for example, -3 gives a pending source with
            // 0 total pages.
            val chapterCount = book.chapterIndexTotal.coerceAtLeast(0)
            viewModel.bookRepository.updateBookSource(
                bookId = bookId,
                source = "pending",
                currentPage = 0,
                totalPages = chapterCount
            )
            viewModel.bookIndexer.cancelIndexing(book)

            viewModel.bookIndexer.indexBook(bookId)
        } catch (error: Exception) {
            Log.e("LibraryVM", "Reindex failed for book $bookId: ${error.message}", error)
            val crashLogger = CrashReporter.getInstance()
            crashLogger.log("operation", "reindex_book")
            crashLogger.log("book_id", bookId.toString())
            crashLogger.reportException(error)
            // The error-status write has its own catch, so a second failure is only logged and the
            // finally still runs.
            try {
                viewModel.bookRepository.updateBookSource(
                    bookId = bookId,
                    source = "error",
                    currentPage = 0,
                    totalPages = 0
                )
            } catch (updateError: Exception) {
                Log.e("LibraryVM", "Failed to update error status", updateError)
            }
        } finally {
            viewModel.activeBooks.update { it - bookId }
        }
    }
}
