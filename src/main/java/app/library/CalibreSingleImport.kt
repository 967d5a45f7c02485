package app.library

import android.app.Application
import app.calibre.discovery.OpdsEntry
import app.calibre.discovery.OpdsLink
import app.importer.EmptyState
import com.renvalor.reader.importer.ImportTarget
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Same coordinated download/import path as the batch flow, for a single book. */
internal suspend fun LibraryViewModel.calibreSingleImport(
    entry: OpdsEntry,
    format: OpdsLink,
    bookId: String,
) {
    // Shows one book, none done, before prepareImport runs.
    _importProgress.value = ImportBatch(1, 0, entry.title)
    prepareImport()
    val booksDir = File(getApplication<Application>().filesDir, "books")
    booksDir.mkdirs()
    val localFile = File(booksDir, "${UUID.randomUUID()}.epub")
    val totalB = Ref.LongRef()
    val downB = Ref.LongRef()
    // The download sits outside the try below, so a download failure propagates to the caller
    // instead of becoming ImportFailure.
    withContext(Dispatchers.IO) {
        calibreClient.downloadBookToFileWithProgress(
            format.href,
            localFile,
            progress = object : CalibreClient.ProgressListener {
                // When the entry has no format info, the type reported at start is shown instead.
                override fun onStart(totalBytes: Long, fileType: String?) {
                    totalB.element = totalBytes
                    _importProgress.value = ImportBatch(
                        total = 1,
                        completed = 0,
                        currentBookTitle = entry.title,
                        totalBytes = totalBytes,
                        fileType = entry.fileInfo?.format ?: fileType,
                    )
                }

                override fun onProgress(downloadedBytes: Long, totalBytes: Long) {
                    // Keeps the last reported byte count for the final progress state.
                    downB.element = downloadedBytes
                    _importProgress.value = ImportBatch(
                        total = 1,
                        completed = 0,
                        currentBookTitle = entry.title,
                        downloadedBytes = downloadedBytes,
                        totalBytes = totalBytes,
                        fileType = entry.fileInfo?.format,
                    )
                }
            },
        )
    }
    try {
        // A one-element list still goes through the coordinator, so the book limit is checked the
        // same way as for a batch.
        val outcome = importCoordinator.importWithPolicy(
            listOf(
                ImportTarget(
                    filePath = localFile.absolutePath,
                    displayName = entry.title,
                    calibreBookId = bookId,
                    forceCopy = true,
                ),
            ),
        )
        val restriction = outcome.restriction
        if (restriction != null) {
            applyImportRestriction(restriction)
            // The downloaded file is removed when the import is restricted.
            localFile.delete()
            _importProgress.value = ImportFailure(
                when (outcome.restriction) {
                    EmptyState.BOOK_LIMIT_REACHED -> "Book limit reached. Upgrade to import more."
                    EmptyState.BULK_IMPORT_RESTRICTED -> "Bulk import requires Pro."
                    null -> "Calibre import restricted."
                },
            )
            return
        }
        // Reports one of one done with the last received byte count, then completion.
        _importProgress.value = ImportBatch(1, 1, entry.title, downloadedBytes = downB.element)
        _importProgress.value = ImportCompleted(1)
    } catch (e: Exception) {
        _syncState.value = e.message ?: "Calibre import failed"
        _importProgress.value = ImportFailure("Calibre download failed")
    }
}
