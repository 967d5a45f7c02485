package app.library

import androidx.lifecycle.viewModelScope
import app.importer.ImportRunning
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Waits three seconds, then starts [syncStaleItems] in the view model's scope if the library
 * is active, no relink job is running and no import is running.
 */
private suspend fun LibraryViewModel.delayedRelinkLauncher() {
    // The checks run after the delay, so they see the state at launch time and never start a
    // second job while one is active.
    delay(3_000)
    if (!isLibraryActive()) return
    if (relinkJob?.isActive == true) return
    if (importEngine.state.value is ImportRunning<*>) return
    relinkJob =
        viewModelScope.launch { syncStaleItems() }
}
