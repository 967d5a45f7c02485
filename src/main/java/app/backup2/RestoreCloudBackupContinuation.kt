/*
 * Downloads and prepares a cloud backup restore on the IO dispatcher while restoreInProgressState
 * is true and backupProgress shows a Downloading banner. It then maps each RestoreResult other
 * than RestoreStarted to a message in restoreErrorState. The progress banner and the restoring
 * flag are reset in finally, whatever the outcome.
 */
package app.backup2

import app.backup.RestoreResult
import app.backup.prepareRestoreTask
import com.renvalor.reader.services.BackupManifestEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun restoreCloudBackupContinuation(viewModel: RecallViewModel, entry: BackupManifestEntry) {
    val downloadProgressState = viewModel.backupProgress
    val isRestoringState = viewModel.restoreInProgressState
    val errorMessageState = viewModel.restoreErrorState
    val isCancelledState = viewModel.cancelRequestedState

    isRestoringState.value = true
    errorMessageState.value = null

    // Each report of the download becomes the banner's progress.
    val throttledCallback = { bytes: Long, total: Long? -> downloadProgressState.value = Downloading(bytes, total) }

    // Seeds the banner before the first callback; a size of zero or less becomes a null total,
    // e.g. sizeBytes 0 gives Downloading(0, null).
    downloadProgressState.value = Downloading(
        bytes = 0L,
        totalBytes = entry.sizeBytes.takeIf { it > 0 }
    )

    try {
        // Execute download on IO dispatcher, progress updates handled by callback
        val result = withContext(Dispatchers.IO) {
            viewModel.backupService.prepareRestoreTask(entry, progressCallback = throttledCallback)
        }

        when (result) {
            is RestoreResult.RestoreStarted -> {
                // RestoreStarted sets cancelRequestedState and leaves the error message null.
                isCancelledState.value = true
            }

            is RestoreResult.PaidOnly -> {
                errorMessageState.value = "Pro subscription required for cloud restore"
            }

            is RestoreResult.LoginRequired -> {
                errorMessageState.value = "Please log in to use cloud restore"
            }

            is RestoreResult.NewerVersion -> {
                errorMessageState.value = "Backup is from a newer app version. Please update the app."
            }

            is RestoreResult.ErrorResult -> {
                // Only this case passes the service's own text through; the other cases use fixed
                // messages.
                errorMessageState.value = result.message
            }

            is RestoreResult.OtherApp -> {
                errorMessageState.value = "This backup is from a different app"
            }

            is RestoreResult.Corrupted -> {
                errorMessageState.value = "Backup appears corrupted. Try a different backup."
            }
        }
    } finally {
        // Runs even when the download throws or is cancelled, so the banner and the restoring flag
        // cannot stay set.
        downloadProgressState.value = Idle
        isRestoringState.value = false
    }
}
