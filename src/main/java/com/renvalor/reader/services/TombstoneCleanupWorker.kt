/*
 * Runs as a WorkManager coroutine job that deletes highlight tombstones older than 35 days. The
 * repository supplies the DAO, and the delete runs inside a Room transaction on that DAO's
 * database. Any exception is logged and reported as failure.
 */
package com.renvalor.reader.services

import android.content.Context
import android.util.Log
import androidx.room.withTransaction
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.book.entity.deleteTombstonesBefore
import app.repo.HighlightRepository
import java.util.concurrent.TimeUnit

class  TombstoneCleanupWorker(
    context: Context,
    params: WorkerParameters,
    private val annotationRepository: HighlightRepository
) : CoroutineWorker(context, params) {
    
    companion object {
        private const val TAG = "TombstoneCleanup"
    }

    override suspend fun doWork(): Result {
        // Tombstones older than 35 days are removed
        val cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(35)
        return try {
            val dao = annotationRepository.highlightDao
            dao.database.withTransaction {
                // The cutoff is the current time minus 3,024,000,000 ms (35 × 86,400,000).
                dao.deleteTombstonesBefore(cutoff)
            }
            Log.d(TAG, "Purged highlight tombstones older than cutoff")
            Result.success()
        } catch (e: Exception) {
            Log.e(TAG, "Tombstone cleanup failed", e)
            // Failure, unlike retry, tells WorkManager not to run this attempt again.
            Result.failure()
        }
    }
}
