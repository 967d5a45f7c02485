package app.reader

import android.content.Context
import kotlinx.coroutines.flow.collectLatest
import uistate.ScrollStateHolder

/**
 * Collects [ReaderViewModel.recallSignal] with [ShareSnackbarJob].
 */
suspend fun FontLoadCoroutine(
    viewModel: ReaderViewModel,
    fontStore: ScrollStateHolder,
    appContext: Context
) {
    // collectLatest cancels a ShareSnackbarJob that is still running as soon as a newer recall
    // signal arrives.
    viewModel.recallSignal.collectLatest(
        ShareSnackbarJob(
            fontStore = fontStore,
            appContext = appContext,
        )
    )
}
