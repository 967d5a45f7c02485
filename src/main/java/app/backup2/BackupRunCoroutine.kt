package app.backup2

import app.backup.BackupResult
import app.common.ProgressCallbacks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs one cloud backup and maps each failure result to errorMessage; Success leaves errorMessage
 * null.
 */
suspend fun runBackup(
    viewModel: RecallViewModel
) {
    // errorMessage is cleared up front so an earlier error never stays shown after a later
    // success.
    viewModel.operationInProgress.value = true
    viewModel.errorMessage.value = null

    // Progress callback state shared with the backup task
    val progressTracker = da.w_2(20)
    val progress = kotlin.jvm.internal.E_2()
    val step = kotlin.jvm.internal.E_2()
    val onProgress = ProgressCallbacks(progress, step, viewModel, progressTracker, 2)

    try {
        // Exceptions from createBackupSuspend are not caught here; they reach the caller after the
        // finally block.
        val result = withContext(Dispatchers.IO) {
            viewModel.backupService.createBackupSuspend(onProgress)
        }

        when (result) {
            is BackupResult.Success -> {}
            is BackupResult.Error -> {
                viewModel.errorMessage.value = result.message
            }
            BackupResult.ProSubscriptionRequired -> {
                viewModel.errorMessage.value = "Pro subscription required for cloud backup"
            }
            BackupResult.NotLoggedIn -> {
                viewModel.errorMessage.value = "Please log in to use cloud backup"
            }
            BackupResult.InProgress -> {
                viewModel.errorMessage.value = "Backup already in progress"
            }
        }
    } finally {
        // Runs on success, failure, exception or cancellation, so progress and the busy flag are
        // always reset.
        viewModel.backupProgress.value = IdleBackupProgress
        viewModel.operationInProgress.value = false
    }
}
