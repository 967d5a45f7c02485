/*
 * Shows a fixed snackbar telling the user that no files were selected.
 */
package app.library

import androidx.compose.material3.SnackbarHostState

suspend fun NoFilesSelectedSnackbar(snackbarState: SnackbarHostState) {
    snackbarState.showSnackbar(message = "No files selected.")
}
