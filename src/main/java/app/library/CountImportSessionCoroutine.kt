/*
 * Counts import sessions for signed-out users in preferences and may launch the library-protection
 * prompt. In every case it then passes the import result to the view model.
 */
package app.library

import androidx.lifecycle.viewModelScope
import app.importer.ImportResultSummary
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

suspend fun countImportSession(
    user: ImportResultSummary,
    firstRunFlag: Ref.BooleanRef,
    viewModel: LibraryViewModel,
) {
    // The caller's flag limits the counting to one run per flag, so later calls go straight to
    // processing the result.
    if (!firstRunFlag.element) {
        firstRunFlag.element = true
        if (!viewModel.sessionManager.isLoggedIn()) {
            val prefs = viewModel.settingsStore
            val total = prefs.getInt(
                "import_session_count",
                0,
            ) + 1
            prefs.edit()
                .putInt(
                    "import_session_count",
                    total,
                ).apply()
            // The prompt is shown once, on the second import session.
            if (total == 2) {
                viewModel.viewModelScope.launch {
                    ProtectLibraryPromptTask(viewModel).run()
                }
            }
        }
    }
    viewModel.processImportResult(user)
}
