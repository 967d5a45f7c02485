package com.renvalor.reader.services

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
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
        /** Queues one run, when a network is connected, unless one is queued already (PendingRecallWorkerCompanion.kt). */
        fun schedule(context: Context) = app.backup.schedule(context)
    }
}
