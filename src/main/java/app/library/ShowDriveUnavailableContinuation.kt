/*
 * Shows a snackbar saying Google Drive is unavailable, suspending until it is dismissed.
 */
package app.library

import androidx.compose.material3.SnackbarHostState

private suspend fun SnackbarHostState.showDriveUnavailable() {
    showSnackbar("Google Drive isn't available. Install/Enable/Open the Drive app.")
}
