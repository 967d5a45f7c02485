/*
 * Runs one cloud backup for the view model. It sets the busy flag, uploads on the IO dispatcher
 * while reporting progress, and turns each failure result into an error message. The finally block
 * resets progress to Idle and clears the busy flag, even when the upload throws.
 */
package app.backup2

import app.backup.BackupResult
import app.backup.BackupSuccess
import app.backup.ErrorResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runBackup(
    viewModel: RecallViewModel
) {
    viewModel.operationInProgress.value = true
    // Clearing the old error first keeps a message from an earlier run from showing during this
    // one.
    viewModel.errorMessage.value = null

    // Each report of the upload becomes the banner's progress.
    val onProgress = { sent: Long, total: Long? -> viewModel.backupProgress.value = Uploading(sent, total) }

    try {
        val result = withContext(Dispatchers.IO) {
            viewModel.backupService.createBackupSuspend(onProgress)
        }

        when (result) {
            is BackupSuccess -> {}
            is ErrorResult -> {
                viewModel.errorMessage.value = result.message
            }
            BackupResult.NotPro -> {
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
        viewModel.backupProgress.value = Idle
        viewModel.operationInProgress.value = false
    }
}
