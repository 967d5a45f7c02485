/*
 * Shows a snackbar for a finished import, with a book count on success and the error text on
 * failure; other progress states show nothing.
 */
package app.library

import app.importer.ImportFailure
import app.importer.ImportProgress
import app.importer.ImportSuccess
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

suspend fun showImportResult(snackbarHost: SnackbarHostState, resultFlow: MutableState<out ImportProgress?>) {
    when (val state = resultFlow.value) {
        is ImportSuccess -> {
            val count = state.total
            // Total 1 shows "Imported 1 book", while 0 or 3 uses the plural form.
            val msg = if (count == 1) "Imported 1 book" else "Imported $count books"
            snackbarHost.showSnackbar(msg)
        }
        is ImportFailure -> {
            snackbarHost.showSnackbar(state.error)
        }
        else -> Unit
    }
}
