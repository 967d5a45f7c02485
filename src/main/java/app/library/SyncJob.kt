/*
 * Runs one sync through the slot service and turns the result into view-model state. Success
 * stores stats, the last-sync time and a status message, and a not-logged-in, pro-required or
 * error result sets a prompt message instead. Earlier prompt, settings and export values are
 * cleared before syncing, and the syncing flag is reset in a finally block so it drops even if
 * sync throws.
 */
package app.library

import androidx.lifecycle.viewModelScope
import app.backup.SyncError
import app.backup.SyncNotLoggedIn
import app.backup.SyncProRequired
import app.backup.Success
import kotlinx.coroutines.launch

/**
 * Performs a library sync and publishes its outcome to the view model's
 * state. Upload and download progress are reported through throttled callbacks.
 */
class SyncJob(private val viewModel: LibraryViewModel) {

	suspend operator fun invoke() {
		viewModel.syncing.value = true
		viewModel.syncPromptState.value = null
		viewModel.settingsState.value = null
		viewModel.deleteState?.cancel(null)
		viewModel.exportState.value = null

		// The slot's payload is small: its transfer's progress is not shown.
		val throttledUpload: ((Long, Long?) -> Unit)? = null
		val throttledDownload: ((Long, Long?) -> Unit)? = null
		try {
			when (val result = viewModel.syncSlotService.sync(throttledUpload, throttledDownload)) {
				is Success -> {
					viewModel.settingsState.value = result.stats
					// The time is read back from preferences and falls back to 0 when the key is
					// absent.
					viewModel.lastSyncAt.value = viewModel.backupPreferences.prefs.getLong("sync_last_at", 0L)
					val didWork = result.uploaded || result.downloaded
					val hasMutations =
						result.stats.added > 0 || result.stats.updated > 0 ||
								result.stats.deleted > 0 || result.stats.merged > 0
					// The first matching case wins. For example, downloaded=true with all stats at
					// zero skips both upload cases, and didWork picks the download message.
					val message = when {
						result.uploaded && hasMutations -> "Merged changes and updated cloud"
						result.uploaded -> "Uploaded latest changes to the cloud"
						didWork || hasMutations -> "Downloaded latest changes from the cloud"
						else -> "Sync is up to date"
					}
					// Any earlier refresh job is cancelled before the new one replaces it, so only
					// the latest series refresh keeps running.
					viewModel.deleteState?.cancel(null)
					viewModel.exportState.value = message
					viewModel.deleteState = viewModel.viewModelScope.launch { viewModel.refreshSeriesList() }
				}
				
				SyncNotLoggedIn -> {
					viewModel.syncPromptState.value = "Please log in to sync"
				}
				
				SyncProRequired -> {
					viewModel.syncPromptState.value = "Pro subscription required for sync"
				}
				
				is SyncError -> {
					viewModel.syncPromptState.value = result.message
				}
			}
		} finally {
			viewModel.syncing.value = false
		}
	}
}
