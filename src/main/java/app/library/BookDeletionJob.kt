package app.library

import android.util.Log
import app.book.entity.deleteByBookId
import app.executors.CrashReporter
import java.io.File
import storage.ImportSource

internal class BookDeletionJob(
    private val repo: LibraryViewModel,
    private val bookId: Long,
) {
    /**
     * Removes the book's dependent records, then the book record, then its files. Does nothing if
     * the book does not exist.
     */
    suspend fun execute() {
        val _relinkService = repo.sessionRepository
        val _highlightRepo = repo.highlightRepository
        val _localStorageRepo = repo.chapterRepository
        val _chapterIndexRepo = repo.chapterIndexService
        val _bookRepository = repo.bookRepository
        // The record is loaded before deletion because its file and cover paths are still needed
        // after it is gone.
        val book = _bookRepository.getBook(bookId) ?: return

        // Cancel any in-progress indexing and wait for it to finish.
        _chapterIndexRepo.cancelIndexing(bookId)
        // Indexing stops before any of the book's records are deleted.
        _chapterIndexRepo.waitWhileIndexing(bookId)

        // Delete dependent records first.
        // Each block catches its own exception so a failure in one
        // deletion doesn't skip the rest.
        try { _relinkService.pendingRecallDao.deleteByBookId(bookId) } catch (e: Exception) { Log.w("LibraryVM", "Failed to delete pending recalls", e) }
        try { _relinkService.deleteSessionsForBook(bookId) } catch (e: Exception) { Log.w("LibraryVM", "Failed to delete sessions", e) }
        try { _highlightRepo.requestRestore(bookId) } catch (e: Exception) { Log.w("LibraryVM", "Failed to delete highlights", e) }
        // A throw counts as a failed chapter deletion.
        val chaptersDeleted = try { _localStorageRepo.deleteChapters(bookId) } catch (e: Exception) { Log.w("LibraryVM", "Failed to delete chapters", e); false }
        // A failed chapter deletion is only logged; book deletion continues.
        if (!chaptersDeleted) {
            Log.w("LibraryVM", "Chapter deletion failed for book $bookId - FTS may be corrupt")
        }
        try { _localStorageRepo.replaceEntityMentions(bookId, emptyList()) } catch (e: Exception) { Log.w("LibraryVM", "Failed to delete mentions", e) }

        // Finally, delete the book record itself
        try {
            // If this fails, the files are kept and the error is reported. Dependent records
            // already deleted stay deleted.
            _bookRepository.deleteBook(bookId)
        } catch (e: Exception) {
            Log.e("LibraryVM", "Failed to delete book record $bookId", e)
            CrashReporter.getInstance().apply {
                log("operation", "delete_book")
                log("book_id", bookId.toString())
                reportException(e)
            }
            return
        }

        // Post-delete file cleanup (book file, cover)
        try {
            // Delete the copied book file from app storage.
            // Only delete files the app owns (copied into its directory).
            if (book.storageType == ImportSource.APP_COPY) {
                val bookPath = book.filePath
                if (!bookPath.isNullOrBlank()) {
                    val file = File(bookPath)
                    // The result is ignored, so a missing file is not treated as an error.
                    file.delete()
                }
            }
            // Unlike the book file, the cover is deleted whatever the storage type.
            if (book.coverPath != null) {
                val file = File(book.coverPath)
                file.delete()
            }
        } catch (e: Exception) {
            Log.w("LibraryVM", "Failed to delete book files", e)
        }
    }
}
