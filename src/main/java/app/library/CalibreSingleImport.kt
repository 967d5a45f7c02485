/*
 * Downloads one Calibre entry into a uniquely named file under the app's books directory, then
 * hands it to the import coordinator as a single target. Progress goes from a zero-byte
 * BookDetails through byte updates from the download callback to either Completed(1) or Failed. A
 * restriction from the coordinator deletes the file and maps to a user message. Any other
 * exception puts its message into getSelectedState, and cancellation is rethrown.
 */
package app.library

import android.app.Application
import app.calibre.discovery.OpdsEntry
import app.calibre.discovery.OpdsLink
import app.calibre.discovery.prepareDownload
import app.importer.EmptyState
import com.renvalor.reader.importer.ImportTarget
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Same coordinated download/import path as the batch flow, for a single book. */
internal suspend fun LibraryViewModel.calibreSingleImport(
    entry: OpdsEntry,
    format: OpdsLink,
    bookId: String,
) {
    // Shows one book, none done, before the download starts.
    calibreDownloadProgress.value = BookDetails(0, 1, entry.title, 0, null)
    val booksDir = File(getApplication<Application>().filesDir, "books")
    booksDir.mkdirs()
    val localFile = File(booksDir, "${UUID.randomUUID()}.epub")
    // Keeps the last byte count seen by the callback so the final update can show the book as
    // fully received; stays 0 if the callback never runs.
    var downloaded = 0L
    try {
        // The download is inside the try, so its failure becomes the failure shown.
        withContext(Dispatchers.IO) {
            prepareDownload(calibreClient, localFile, format.href) { downloadedBytes, totalBytes ->
                downloaded = downloadedBytes
                calibreDownloadProgress.value = BookDetails(0, 1, entry.title, downloadedBytes, totalBytes)
            }
        }
        val outcome = importCoordinator.routeImport(
            listOf(
                ImportTarget(
                    filePath = localFile.absolutePath,
                    displayName = entry.title,
                    calibreBookId = bookId,
                    forceCopy = true,
                ),
            ),
            createImportSource(false, null),
            false,
        )
        val restriction = outcome.restriction
        if (restriction != null) {
            applyImportOutcome(restriction)
            // The coordinator refused the book, so the downloaded copy is removed.
            localFile.delete()
            calibreDownloadProgress.value = Failed(
                when (outcome.restriction) {
                    EmptyState.FIRST -> "Book limit reached. Upgrade to import more."
                    EmptyState.SECOND -> "Bulk import requires Pro."
                    else -> "Calibre import restricted."
                },
            )
            return
        }
        // Reports the last seen count as both done and total, for example 52000 of 52000, just
        // before Completed replaces it.
        calibreDownloadProgress.value = BookDetails(1, 1, entry.title, downloaded, downloaded)
        calibreDownloadProgress.value = Completed(1)
    } catch (e: CancellationException) {
        // Caught first because CancellationException is itself an Exception; rethrowing keeps a
        // cancelled job from being shown as a failed import.
        throw e
    } catch (e: Exception) {
        getSelectedState.value = e.message ?: "Calibre import failed"
        calibreDownloadProgress.value = Failed("Calibre download failed")
    }
}
