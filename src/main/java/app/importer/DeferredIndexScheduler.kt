package app.importer

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.renvalor.reader.importer.DeferredIndexWorker

/** Schedules the deferred chapter-index pass for a set of already-saved books. */
class DeferredIndexScheduler(val context: Context) {

    /**
     * Enqueue the deferred chapter-index batch in chunks of [CHUNK_SIZE]. Every chunk shares
     * [UNIQUE_NAME] with [ExistingWorkPolicy.APPEND_OR_REPLACE] so they run back-to-back without
     * overlapping.
     */
    fun schedule(bookIds: List<Long>) {
        // An empty list enqueues nothing.
        if (bookIds.isEmpty()) return
        val workManager = WorkManager.getInstance(context)
        // For example, 600 ids become chunks of 250, 250 and 100, giving three requests.
        for (chunk in bookIds.chunked(CHUNK_SIZE)) {
            // The ids travel as a long array in the input Data, which is size-limited, hence the
            // chunking.
            val input = workDataOf("book_ids" to chunk.toLongArray())
            val request = OneTimeWorkRequestBuilder<DeferredIndexWorker>()
                .setInputData(input)
                .setConstraints(
                    Constraints(
                        requiresBatteryNotLow = true,
                    ),
                )
                .addTag("chapter_index_batch")
                .build()
            // Each chunk is appended to the chain under the same name. If that chain already
            // failed or was cancelled, it is replaced rather than inheriting the failure.
            workManager.enqueueUniqueWork(UNIQUE_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, request)
        }
    }

    companion object {
        /** Max book ids per work item. */
        private const val CHUNK_SIZE = 250

        /** Shared across every chunk so the chapter-index pass can never overlap. */
        const val UNIQUE_NAME = "deferred_chapter_index"
    }
}
