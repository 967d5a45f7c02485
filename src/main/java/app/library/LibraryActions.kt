package app.library

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.work.impl.foreground.SystemForegroundService
import com.renvalor.reader.domain.model.Book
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
 * Hands the picked items over, clears the selection and dismisses.
 */
internal fun <T> confirmSelection(
    items: List<T>,
    selection: MutableState<List<T>>,
    onConfirm: (List<T>) -> Unit,
    onDismiss: () -> Unit,
) {
    // toList() copies the items before the selection is cleared. If items is the same list as
    // selection.value, onConfirm still receives the picked items.
    val picked = items.toList()
    selection.value = emptyList()
    onConfirm(picked)
    // The dialog closes only after onConfirm has run.
    onDismiss()
}

/**
 * Renames the series to the entered text and closes the rename dialog.
 */
internal fun confirmSeriesRename(
    viewModel: LibraryViewModel,
    series: SeriesGroup,
    renameText: MutableState<String>,
    renameTarget: MutableState<SeriesGroup?>,
) {
    // The text is read before the target is cleared. renameText itself is left unchanged.
    val newName = renameText.value
    viewModel.renameSeries(series.id, newName)
    renameTarget.value = null
}

/**
 * Opens the scan dialog in pending-review mode for the first book.
 */
internal fun startPendingReview(
    books: MutableState<List<Book>>,
    selectedBook: MutableState<Book?>,
    scanMode: MutableState<BookScanMode>,
    showScanDialog: MutableState<Boolean>,
) {
    // If the list is empty, selectedBook becomes null and the dialog still opens.
    selectedBook.value = books.value.firstOrNull()
    scanMode.value = BookScanMode.PENDING_REVIEW
    showScanDialog.value = true
}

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
    // Unknown or finished work cannot be moved to the foreground, so the call fails instead of
    // posting a notification.
    if (workSpec == null || workSpec.state.isFinished) {
        throw IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
    }
    val processor = updater.processor
    // The removal from enqueuedWork and the insert into foregroundWork happen together under
    // processor.lock.
    synchronized(processor.lock) {
        Logger.get().info(Processor.TAG, "Moving WorkSpec ($workSpecId) to the foreground")
        val wrapper = processor.enqueuedWork.remove(workSpecId)
        // Work that is not in enqueuedWork starts no service here, but the notify intent below is
        // still sent.
        if (wrapper != null) {
            // Only one wake lock is created and acquired. Later calls reuse it while it is set.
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
    // The id comes from the stored workSpec, so it is set even when no wrapper was found.
    val generationalId = workSpec.generationalId()
    val intent = Intent(context, SystemForegroundService::class.java)
    intent.action = "ACTION_NOTIFY"
    intent.putExtra("KEY_NOTIFICATION_ID", info.notificationId)
    intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", info.serviceType)
    intent.putExtra("KEY_NOTIFICATION", info.notification)
    intent.putExtra("KEY_WORKSPEC_ID", generationalId.workSpecId)
    intent.putExtra("KEY_GENERATION", generationalId.generation)
    context.startService(intent)
    // This always returns null.
    return null
}
