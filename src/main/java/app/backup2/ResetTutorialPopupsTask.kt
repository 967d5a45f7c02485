package app.backup2

import androidx.compose.material3.SnackbarHostState
import app.session2.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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

/** "Show popups" (ViewModelAction's kind 12, moved here): every tutorial popup shows again. */
fun resetTutorialPopups(preferences: AppPreferences, scope: CoroutineScope, popupHost: SnackbarHostState) {
    preferences.prefs.edit().clear().apply()
    val task = ResetTutorialPopupsTask(popupHost)
    scope.launch(block = task)
}
