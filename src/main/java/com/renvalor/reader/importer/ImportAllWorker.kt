package com.renvalor.reader.importer

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.backup.EpubMetadataExtractor
import app.importer.BatchImporter
import app.importer.BookImportService
import app.importer.ImportAllRunner
import app.importer.ImportMode
import app.importer.ImportOptions
import app.importer.SeriesImportService
import app.repo.BatchImportRepository
import kotlinx.coroutines.sync.Mutex

/**
 * The "megabulk_import" work: imports the targets that ImportCoordinator wrote for a batch, from
 * where an earlier run stopped, putting each book into its series and recording progress on the
 * batch row, and finishes the batch.
 */
class ImportAllWorker(
    context: Context,
    params: WorkerParameters,
    val bookImportService: BookImportService,
    private val batchRepository: BatchImportRepository,
    private val batchImporter: BatchImporter,
    val autoLinker: SeriesImportService,
) : CoroutineWorker(context, params) {

    /** Reads a book file's metadata (ImportBookRunner's). */
    val metadataExtractor by lazy { EpubMetadataExtractor(applicationContext) }

    override suspend fun doWork(): Result {
        val batchId = inputData.getLong("batch_id", -1L)
        val batch = batchRepository.getBatch(batchId) ?: return Result.failure()
        val options = ImportOptions(ImportMode.MEGABULK, deferProcessing = inputData.getBoolean("skip_indexing", true))
        val targets = batchImporter.readBatch(batchId)

        var processed = batch.processedCount
        var failed = batch.failedCount
        var lastError = batch.lastError
        for (index in batch.lastProcessedIndex until targets.size) {
            try {
                val summary = bookImportService.importBook(targets[index], options)
                // Each imported book goes into its series, as a book imported from the library does.
                ImportAllRunner(seriesGuard, this, summary)()
                processed++
            } catch (e: Exception) {
                Log.w(TAG, "Import failed in batch $batchId at $index", e)
                failed++
                lastError = e.message ?: e.toString()
            }
            batchRepository.updateProgress(batchId, processed, failed, index + 1, lastError)
        }

        batchRepository.recordBatchImport(batchId, if (processed == 0 && failed > 0) "failed" else "success", lastError)
        batchImporter.removeBatch(batchId.toString())
        return Result.success()
    }

    private companion object {
        const val TAG = "ImportAllWorker"
        val seriesGuard = Mutex()
    }
}
