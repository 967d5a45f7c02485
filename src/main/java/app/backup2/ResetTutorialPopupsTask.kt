package app.backup2

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

// Shows a snackbar confirming that the tutorial popups were reset.
class ResetTutorialPopupsTask(
    private val popupHost: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
    /**
     * showSnackbar suspends until the snackbar is dismissed or times out.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        popupHost.showSnackbar("Tutorial popups reset")
    }
}
