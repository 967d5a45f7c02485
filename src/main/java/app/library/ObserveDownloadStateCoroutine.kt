/*
 * Reacts to the current download progress value. On completion or failure it shows a long snackbar
 * and resets progress to Idle; in-progress and Idle values do nothing.
 */
package app.library

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

suspend fun observeDownloadState(
    snackbarHost: SnackbarHostState,
    viewModel: LibraryViewModel,
    stateFlow: MutableState<ProgressCarrier>,
) {
    when (val state = stateFlow.value) {
        is Completed -> {
            // Dismissing the visible snackbar first lets this message appear at once instead of
            // queuing behind it.
            snackbarHost.currentSnackbarData?.dismiss()
            // A total of 1 gives "1 book"; any other total, including 0, adds an "s".
            snackbarHost.showSnackbar(
                "Downloaded ${state.total} book${if (state.total == 1) "" else "s"} from Calibre.",
                duration = SnackbarDuration.Long,
            )
            viewModel.calibreDownloadProgress.value = Idle
        }
        is Failed -> {
            snackbarHost.currentSnackbarData?.dismiss()
            snackbarHost.showSnackbar(state.message, duration = SnackbarDuration.Long)
            viewModel.calibreDownloadProgress.value = Idle
        }
        is BookDetails, Idle -> Unit
    }
}
