/*
 * Moves a running work item into the foreground. It first checks that the work is unfinished.
 * Then, under the processor's lock, it moves the item's wrapper from the enqueued map to the
 * foreground map and starts the foreground service. Last, it sends the service a notify intent
 * that carries the notification. The locked step runs only while the wrapper is still enqueued, so
 * a repeat call skips it but still posts the notification.
 */
package app.library

import android.content.Context
import android.content.Intent
import androidx.work.impl.foreground.SystemForegroundService
import java.util.UUID
import work.ForegroundInfo
import work.Logger
import work.foreground.ForegroundDispatcher
import work.impl.Processor
import work.isFinished
import work.model.generationalId
import work.utils.ForegroundUpdater
import work.utils.newWakeLock

/**
 * Moves the running work with the given id into the foreground service and posts its notification.
 */
internal fun moveToForeground(
    updater: ForegroundUpdater,
    id: UUID,
    info: ForegroundInfo,
    context: Context,
): Void? {
    val workSpecId = id.toString()
    val workSpec = updater.workSpecDao.getWorkSpec(workSpecId)
    // A missing or finished spec means the worker has already returned its result, so this call
    // fails with an exception.
    if (workSpec == null || workSpec.state.isFinished) {
        throw IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
    }
    val processor = updater.processor
    synchronized(processor.lock) {
        Logger.get().info(Processor.TAG, "Moving WorkSpec ($workSpecId) to the foreground")
        val wrapper = processor.enqueuedWork.remove(workSpecId)
        if (wrapper != null) {
            // All foreground work shares one wake lock, which is created and acquired only when
            // none is held.
            if (processor.wakeLock == null) {
                val wakeLock = newWakeLock(processor.context, "ProcessorForegroundLck")
                processor.wakeLock = wakeLock
                wakeLock.acquire()
            }
            processor.foregroundWork[workSpecId] = wrapper
            val intent = ForegroundDispatcher.createStartForegroundIntent(
                processor.context,
                wrapper.workSpec.generationalId(),
                info
            )
            processor.context.startForegroundService(intent)
        }
    }
    // The extras carry both the spec id and its generation, taken from the generational id.
    val generationalId = workSpec.generationalId()
    val intent = Intent(context, SystemForegroundService::class.java)
    intent.action = "ACTION_NOTIFY"
    intent.putExtra("KEY_NOTIFICATION_ID", info.notificationId)
    intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", info.serviceType)
    intent.putExtra("KEY_NOTIFICATION", info.notification)
    intent.putExtra("KEY_WORKSPEC_ID", generationalId.workSpecId)
    intent.putExtra("KEY_GENERATION", generationalId.generation)
    context.startService(intent)
    return null
}
