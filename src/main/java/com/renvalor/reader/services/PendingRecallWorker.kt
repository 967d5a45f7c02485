package com.renvalor.reader.services

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.backup.RecallQueueService

/**
 * Safety-net worker that delegates processing of pending recalls to
 * RecallQueueService.
 */
class PendingRecallWorker(
    context: Context,
    params: WorkerParameters,
    private val recallQueueService: RecallQueueService
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        Log.i("PendingRecallWorker", "Safety-net worker triggered - delegating to RecallQueueService")

        return try {
            val drained = recallQueueService.processQueue()

            Log.i("PendingRecallWorker", "Queue processing completed (drained=$drained)")
            // A partial drain returns retry so WorkManager reschedules until the queue empties.
            if (drained) Result.success() else Result.retry()
        } catch (e: Exception) {
            Log.e("PendingRecallWorker", "Failed to process queue", e)
            // Any exception from processQueue is treated as transient and retried.
            Result.retry()
        }
    }

    companion object {
        /** Queues one run, when a network is connected, unless one is queued already. */
        fun schedule(context: Context) {
            val request = OneTimeWorkRequestBuilder<PendingRecallWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork("pending_recall_sync", ExistingWorkPolicy.KEEP, request)
        }
    }
}
