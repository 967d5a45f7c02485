/*
 * Runs in the background to start chapter indexing for the book IDs passed under "book_ids" in the
 * work input. A missing array or unknown book is skipped, and every return is a success, so
 * WorkManager is never asked to retry.
 */
package com.renvalor.reader.importer

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.backup.ChapterIndexService
import app.repo.BookRepository

class DeferredIndexWorker(
    context: Context,
    params: WorkerParameters,
    private val bookRepository: BookRepository,
    private val chapterIndexService: ChapterIndexService
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val bookIds = inputData.getLongArray("book_ids")?.toList().orEmpty()
        if (bookIds.isEmpty()) return Result.success()
        bookIds.forEach { bookId ->
            val book = bookRepository.getBook(bookId) ?: return@forEach
            // The match ignores case, so "Pending" or "PENDING" also leads to scheduling.
            if (book.chapterIndexStatus.equals("pending", ignoreCase = true)) {
                chapterIndexService.scheduleIndexing(book)
            }
        }
        return Result.success()
    }
}
