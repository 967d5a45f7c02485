/*
 * Restarts FontLoadCoroutine's collection whenever the owner's lifecycle reaches STARTED. It
 * passes fontStore through, which is a SnackbarHostState imported under the alias
 * ScrollStateHolder.
 */
package app.reader

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.compose.material3.SnackbarHostState as ScrollStateHolder

/**
 * Runs [FontLoadCoroutine] each time the lifecycle reaches STARTED.
 */
suspend fun StartedWaitCoroutine(
    lifecycleOwner: LifecycleOwner,
    viewModel: ReaderViewModel,
    fontStore: ScrollStateHolder,
    appContext: Context
) {
    // repeatOnLifecycle cancels the block when the owner drops below STARTED, runs it again on
    // each return, and suspends until the lifecycle is destroyed.
    lifecycleOwner.repeatOnLifecycle(
        state = Lifecycle.State.STARTED,
        block = {
            FontLoadCoroutine(
                viewModel = viewModel,
                fontStore = fontStore,
                appContext = appContext,
            )
        }
    )
}
