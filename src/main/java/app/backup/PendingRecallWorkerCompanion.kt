/*
 * Enqueues one network-dependent PendingRecallWorker run under a unique name; KEEP leaves an
 * already pending request in place instead of adding another.
 */
package app.backup

import android.content.Context
import androidx.work.WorkManager
import com.renvalor.reader.services.PendingRecallWorker

fun schedule(context: Context) {
    val constraints = androidx.work.Constraints(
        requiredNetworkType = androidx.work.NetworkType.CONNECTED,
        contentUriTriggers = linkedSetOf()
    )
    val request = androidx.work.OneTimeWorkRequestBuilder<PendingRecallWorker>()
        .setConstraints(constraints)
        .build()
    WorkManager.getInstance(context).enqueueUniqueWork(
        "pending_recall_sync_one_time",
        androidx.work.ExistingWorkPolicy.KEEP,
        request
    )
}
