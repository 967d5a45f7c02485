/*
 * Shows a snackbar reporting how many non-EPUB files were skipped, using the list's size.
 */
package app.library

import androidx.compose.material3.SnackbarHostState

suspend fun SkippedFilesSnackbar(
    snackbarState: SnackbarHostState,
    nonEpubFiles: List<*>
) {
    snackbarState.showSnackbar(
        message = "Skipped ${nonEpubFiles.size} non-EPUB file(s)"
    )
}
