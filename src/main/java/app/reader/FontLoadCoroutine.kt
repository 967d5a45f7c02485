/*
 * Passes each value emitted by the view model's recallSignal to the run method of one
 * ShareSnackbarJob, built over the given SnackbarHostState and context.
 */
package app.reader

import android.content.Context
import kotlinx.coroutines.flow.collectLatest
import androidx.compose.material3.SnackbarHostState

/**
 * Collects [ReaderViewModel.recallSignal] with [ShareSnackbarJob].
 */
suspend fun FontLoadCoroutine(
    viewModel: ReaderViewModel,
    fontStore: SnackbarHostState,
    appContext: Context
) {
    // collectLatest cancels a run that is still going when a newer value arrives.
    viewModel.recallSignal.collectLatest(
        ShareSnackbarJob(
            snackbarHost = fontStore,
            context = appContext,
        )::run
    )
}
