package app.library

import android.app.Application
import app.calibre.discovery.OpdsEntry
import app.importer.EmptyState
import com.renvalor.reader.importer.ImportTarget
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Download many Calibre entries into app storage, then run one coordinator pass
 * so bulk-import and book-limit restrictions apply to the whole batch.
 */
internal suspend fun LibraryViewModel.calibreBatchImport(books: List<OpdsEntry>) {
    // Progress starts at zero of books.size before any download, so the count covers every entry,
    // including ones skipped later.
    _importProgress.value = ImportBatch(books.size, 0)
    prepareImport()
    val downloadedFiles = mutableListOf<File>()
    val targets = mutableListOf<ImportTarget>()
    try {
        for (entry in books) {
            // Prefers a link whose type starts with "epub", otherwise the first link; an entry
            // with no links is skipped and never added to downloadedFiles.
            val format = entry.acquisitionLinks
                .firstOrNull { it.type?.startsWith("epub", ignoreCase = true) == true }
                ?: entry.acquisitionLinks.firstOrNull()
                ?: continue
            val bookId = calibreBookIdFromHref(format.href)
            val booksDir = File(getApplication<Application>().filesDir, "books")
            booksDir.mkdirs()
            // A random UUID name keeps two downloads with the same title from overwriting each
            // other.
            val localFile = File(booksDir, "${UUID.randomUUID()}.epub")
            val totalB = Ref.LongRef()
            val downB = Ref.LongRef()
            _importProgress.value = ImportBatch(books.size, downloadedFiles.size, entry.title)
            // Any download exception ends the whole loop and lands in the catch below.
            withContext(Dispatchers.IO) {
                calibreClient.downloadBookToFileWithProgress(
                    format.href,
                    localFile,
                    progress = object : CalibreClient.ProgressListener {
                        override fun onStart(totalBytes: Long, fileName: String?) {
                            totalB.element = totalBytes
                            // When the entry has no format info, the file name reported at start
                            // is shown instead.
                            _importProgress.value = ImportBatch(
                                total = books.size,
                                completed = downloadedFiles.size,
                                currentBookTitle = entry.title,
                                totalBytes = totalBytes,
                                fileType = entry.fileInfo?.format ?: fileName,
                            )
                        }

                        override fun onProgress(downloadedBytes: Long, totalBytes: Long) {
                            downB.element = downloadedBytes
                            _importProgress.value = ImportBatch(
                                total = books.size,
                                completed = downloadedFiles.size,
                                currentBookTitle = entry.title,
                                downloadedBytes = downloadedBytes,
                                totalBytes = totalBytes,
                                fileType = entry.fileInfo?.format,
                            )
                        }
                    },
                )
            }
            // Added only after the download returns, so the completed count reflects finished
            // files only.
            downloadedFiles += localFile
            _importProgress.value = ImportBatch(books.size, downloadedFiles.size, entry.title)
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
            _importProgress.value = ImportFailure("No downloadable format available")
            return
        }

        val outcome = importCoordinator.importWithPolicy(targets)
        val restriction = outcome.restriction
        if (restriction != null) {
            applyImportRestriction(restriction)
            // Under a restriction, no downloaded file is kept.
            downloadedFiles.forEach { it.delete() }
            _importProgress.value = ImportFailure(
                when (outcome.restriction) {
                    EmptyState.BOOK_LIMIT_REACHED -> "Book limit reached. Upgrade to import more."
                    EmptyState.BULK_IMPORT_RESTRICTED -> "Bulk import requires Pro."
                    null -> "Calibre import restricted."
                },
            )
            return
        }
        _importProgress.value = ImportBatch(books.size, downloadedFiles.size)
        _importProgress.value = ImportCompleted(books.size)
    } catch (e: Exception) {
        // Covers download and import failures alike; the message goes to sync state and the
        // progress shows a generic failure.
        _syncState.value = e.message ?: "Calibre import failed"
        _importProgress.value = ImportFailure("Calibre download failed")
    }
}
