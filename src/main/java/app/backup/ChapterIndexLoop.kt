/*
 * Takes queued books one at a time and skips any book flagged as cancelled. It indexes each
 * remaining book through the service and keeps the service's activeBooks, indexingJobs and
 * cancelledBooks bookkeeping in step.
 */
package app.backup

import android.util.Log

internal class ChapterIndexLoop(
    private val service: ChapterIndexService,
) {
    suspend fun run() {
        for (book in service.indexingSemaphore) {
            val bookId = book.bookId
            // remove both tests for the flag and clears it, so one cancellation skips only one
            // queued entry for that book.
            if (service.cancelledBooks.remove(bookId)) {
                Log.d(
                    "ChapterIndexService",
                    "Skipping cancelled indexing for '${book.title}' ($bookId)",
                )
                service.activeBooks.remove(bookId)
                continue
            }
            service.indexingJobs[bookId] = true

            try {
                Log.d(
                    "ChapterIndexService",
                    "Starting chapter index for '${book.title}' ($bookId)",
                )
                service.indexBook(book)
                Log.d(
                    "ChapterIndexService",
                    "Finished chapter index for '${book.title}' ($bookId)",
                )
            } catch (e: Exception) {
                Log.e(
                    "ChapterIndexService",
                    "Indexing failed for '${book.title}' ($bookId)",
                    e,
                )
            } finally {
                // Cleanup runs on success or failure, so a failed book is never left marked active
                // or running. A cancellation flagged while the book was indexing is also dropped
                // here, not carried into a later request.
                service.activeBooks.remove(bookId)
                service.indexingJobs.remove(bookId)
                service.cancelledBooks.remove(bookId)
            }
        }
    }
}
