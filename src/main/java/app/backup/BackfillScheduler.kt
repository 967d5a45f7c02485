/*
 * Takes a delay in minutes, builds a battery constraint and a delayed one-time request, and hands
 * both to WorkManager under one fixed unique name.
 */
package app.backup

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.renvalor.reader.services.BookUidBackfillWorker
import java.util.concurrent.TimeUnit

/**
 * Enqueues [BookUidBackfillWorker] as a unique one-time WorkManager job
 * that only runs while the battery is not low.
 */
object BackfillScheduler {

    /**
     * delayMinutes counts from the moment of enqueueing, and zero lets the job run as soon as the
     * battery constraint holds.
     */
    fun scheduleBackfill(context: Context, delayMinutes: Long) {
        val constraints = Constraints.Builder()
            .setRequiresBatteryNotLow(true)
            .build()

        val request = OneTimeWorkRequestBuilder<BookUidBackfillWorker>()
            .setConstraints(constraints)
            .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
            .build()

        // With KEEP and a fixed name, a call made while an earlier backfill is still pending or
        // running is ignored, so a new delayMinutes does not restart the timer.
        WorkManager
            .getInstance(context)
            .enqueueUniqueWork(
                "book_uid_backfill",
                ExistingWorkPolicy.KEEP,
                request,
            )
    }
}
