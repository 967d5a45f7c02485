package app.library

import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The files that the EPUB picker hands back (ImageEventHandler's kind 5): the EPUBs among them are
 * imported, and a snackbar tells of an empty pick or of the files that were skipped.
 */
fun handlePickedFiles(uris: List<Uri>, scope: CoroutineScope, snackbarState: SnackbarHostState, viewModel: LibraryViewModel) {
    // An empty pick only shows a snackbar and imports nothing.
    if (uris.isEmpty()) {
        scope.launch { NoFilesSelectedSnackbar(snackbarState) }
    } else {
        val importer = viewModel.importCoordinator
        val epubUris = ArrayList<Uri>()
        val skippedNames = ArrayList<String>()
        val contentResolver = importer.context.contentResolver
        for (uri in uris) {
            val type = contentResolver.getType(uri)
            val displayName = contentResolver.query(uri, arrayOf("_display_name"), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
            // Either an EPUB MIME type or a display name ending in .epub, in any case,
            // accepts the file.
            if (type == "application/epub+zip" ||
                displayName != null && displayName.endsWith(".epub", ignoreCase = true)
            ) {
                epubUris.add(uri)
                continue
            }
            // Falls back to the last path segment, then a fixed label, so every skipped
            // file has a name.
            skippedNames.add(displayName ?: uri.lastPathSegment ?: "Unknown file")
        }
        // Skipped files are reported even when some EPUBs were accepted.
        if (skippedNames.isNotEmpty()) {
            scope.launch { SkippedFilesSnackbar(snackbarState, skippedNames) }
        }
        if (epubUris.isNotEmpty()) {
            viewModel.handleFilePaths(epubUris, false, null)
        }
    }
}
