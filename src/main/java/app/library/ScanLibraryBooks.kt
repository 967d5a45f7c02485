/*
 * Scans the device for EPUB books that are not yet in the library and publishes them on the view
 * model. It raises isScanning and clears the message and any previous results. It then runs two
 * scans in turn on Dispatchers.IO, merges their results, removes duplicates and sorts by path. A
 * message is set when nothing is found or when an error occurs.
 */
package app.library

import android.util.Log
import app.executors.CrashReporter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun scanLibraryBooks(viewModel: LibraryViewModel) {
    viewModel.isScanning.value = true
    viewModel.getSelectedState.value = null
    viewModel.discoveredBooks.value = emptyList()
    try {
        // These are the file paths of books already known, and they are passed to ScanEpubFiles.
        val existingPaths = viewModel.getAuthorsState.value.map { it.filePath }.toSet()

        val found = ArrayList<DiscoveredBook>()

        found.addAll(withContext(Dispatchers.IO, ScanEpubFiles(viewModel, existingPaths)))
        @Suppress("UNCHECKED_CAST")
        found.addAll(withContext(Dispatchers.IO,
            ScanBooksFromStorage(viewModel, setOf("epub"), null) as suspend CoroutineScope.() -> List<DiscoveredBook>))

        // distinctBy keeps the first occurrence of each path, so the ScanEpubFiles entry wins over
        // the storage scan's entry for the same path.
        val deduped = found.distinctBy { it.path }

        viewModel.discoveredBooks.value = deduped.sortedBy { it.path }
        if (viewModel.discoveredBooks.value.isEmpty()) {
            viewModel.getSelectedState.value = "No new EPUB files found on device"
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancellation is not logged or reported as a scan error; the finally
        // block still clears isScanning.
        throw e
    } catch (e: Exception) {
        Log.e("LibraryVM", "Scan error", e)
        CrashReporter.getInstance().apply {
            log("operation", "scan_for_books")
            reportException(e)
        }
        viewModel.getSelectedState.value = "Error scanning: ${e.message}"
    } finally {
        // This runs on success, on error and on cancellation alike.
        viewModel.isScanning.value = false
    }
}
