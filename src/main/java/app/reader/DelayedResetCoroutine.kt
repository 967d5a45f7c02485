package app.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/**
 * Clears [visibleState] after two seconds when both [selectionState] and [visibleState] are set.
 */
suspend fun DelayedResetCoroutine(
    selectionState: State<Boolean>,
    visibleState: MutableState<Boolean>
) {
    // Both values are read once on entry. The state is cleared after 2000 ms even if the selection
    // changes during the wait.
    if (selectionState.value && visibleState.value) {
        delay(2000L)
        visibleState.value = false
    }
}
