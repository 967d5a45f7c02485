/*
 * Deletes one cloud backup on the IO dispatcher while exportProgressState holds that entry's
 * backupId. On success it reloads the manifest list and starts lastBackupLoader in viewModelScope.
 * A not-logged-in or failed outcome becomes the message in restoreErrorState.
 */
package app.backup2

import app.backup.LookupFailure
import app.backup.LookupOutcome
import com.renvalor.reader.services.BackupManifestEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.viewModelScope

suspend fun deleteBackupContinuation(viewModel: RecallViewModel, entry: BackupManifestEntry) {
    val service = viewModel.backupService
    val restoringState = viewModel.exportProgressState
    val messageState = viewModel.restoreErrorState

    messageState.value = null
    restoringState.value = entry.backupId
    try {
        val outcome = withContext(Dispatchers.IO) { service.deleteBackupSuspend(entry) }
        when (outcome) {
            LookupOutcome.Success -> {
                viewModel.importPlanState.value = service.loadManifestEntries()
                viewModel.viewModelScope.launch { viewModel.lastBackupLoader() }
            }
            LookupOutcome.NotLoggedIn -> messageState.value = "Please log in to delete backups"
            is LookupFailure -> messageState.value = outcome.message
        }
    } finally {
        // Runs in finally, so the in-progress marker is cleared even if the delete throws or is
        // cancelled.
        restoringState.value = null
    }
}
