package app.library

import android.app.Application
import app.calibre.discovery.OpdsEntry
import app.calibre.discovery.prepareDownload
import app.importer.EmptyState
import com.renvalor.reader.importer.ImportTarget
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Download many Calibre entries into app storage, then run one coordinator pass
 * so bulk-import and book-limit restrictions apply to the whole batch.
 */
internal suspend fun LibraryViewModel.calibreBatchImport(books: List<OpdsEntry>) {
    // Progress starts at zero of books.size before any download, so the count covers every entry,
    // including ones skipped later.
    calibreDownloadProgress.value = BookDetails(0, books.size, "", 0, null)
    val downloadedFiles = mutableListOf<File>()
    val targets = mutableListOf<ImportTarget>()
    var pendingFile: File? = null
    var importing = false
    try {
        for (entry in books) {
            // Prefers the EPUB link, otherwise the first link; an entry
            // with no links is skipped and never added to downloadedFiles.
            val format = entry.acquisitionLinks
                .firstOrNull { it.type == "application/epub+zip" }
                ?: entry.acquisitionLinks.firstOrNull()
                ?: continue
            val bookId = calibreBookIdFromHref(format.href)
            val booksDir = File(getApplication<Application>().filesDir, "books")
            booksDir.mkdirs()
            // A random UUID name keeps two downloads with the same title from overwriting each
            // other.
            val localFile = File(booksDir, "${UUID.randomUUID()}.epub")
            pendingFile = localFile
            calibreDownloadProgress.value = BookDetails(downloadedFiles.size, books.size, entry.title, 0, null)
            // Any download exception ends the whole loop and lands in the catch below.
            withContext(Dispatchers.IO) {
                prepareDownload(calibreClient, localFile, format.href) { downloadedBytes, totalBytes ->
                    calibreDownloadProgress.value = BookDetails(downloadedFiles.size, books.size, entry.title, downloadedBytes, totalBytes)
                }
            }
            // Added only after the download returns, so the completed count reflects finished
            // files only.
            downloadedFiles += localFile
            targets += ImportTarget(
                filePath = localFile.absolutePath,
                displayName = entry.title,
                calibreBookId = bookId,
                forceCopy = true,
            )
        }

        // Reached when books is empty or no entry had an acquisition link.
        if (targets.isEmpty()) {
            _feedState.value = ErrorState("No downloadable format available")
            calibreDownloadProgress.value = Failed("No downloadable format available")
            return
        }

        importing = true
        val outcome = importCoordinator.routeImport(targets, createImportSource(false, null), false)
        val restriction = outcome.restriction
        if (restriction != null) {
            applyImportOutcome(restriction)
            // Under a restriction, no downloaded file is kept.
            downloadedFiles.forEach { it.delete() }
            calibreDownloadProgress.value = Failed(
                when (outcome.restriction) {
                    EmptyState.FIRST -> "Book limit reached. Upgrade to import more."
                    EmptyState.SECOND -> "Bulk import requires Pro."
                    else -> "Calibre import restricted."
                },
            )
            return
        }
        calibreDownloadProgress.value = Completed(targets.size)
    } catch (e: Exception) {
        // Covers download and import failures alike; the message goes to sync state and the
        // progress shows a generic failure.
        // Files are removed only when the downloads failed: once the import has begun, the books
        // that it took keep theirs.
        if (!importing) {
            downloadedFiles.forEach { it.delete() }
            pendingFile?.delete()
        }
        if (e is CancellationException) throw e
        getSelectedState.value = e.message ?: "Calibre import failed"
        calibreDownloadProgress.value = Failed("Calibre download failed")
    }
}
