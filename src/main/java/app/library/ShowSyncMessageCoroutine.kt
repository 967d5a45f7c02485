/*
 * Shows the pending message, if any, and clears the view model's sync state after the snackbar
 * call returns.
 */
package app.library

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

suspend fun showSyncMessage(
    snackbarHost: SnackbarHostState,
    messageFlow: MutableState<String?>,
    pendingViewModel: LibraryViewModel,
) {
    messageFlow.value?.let { msg ->
        snackbarHost.showSnackbar(msg)
        pendingViewModel.syncFlow.value = null
    }
}
