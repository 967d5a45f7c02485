/*
 * Wraps the ImportDaos calls that keep batch import records, stamping System.currentTimeMillis()
 * where a DAO call takes a time. createBatch inserts a new record with status "running" and
 * returns the id that insertBatch reports. The other methods take that id as batchId.
 * updateProgress always writes status "running", so any other status has to go through
 * recordBatchImport.
 */
package app.repo

import app.book.entity.BatchImportEntity
import app.book.entity.ImportDaos
import app.book.entity.attachWork
import app.book.entity.deleteBatchesBefore
import app.book.entity.getBatch
import app.book.entity.insertBatch
import app.book.entity.observeLatestBatch
import app.book.entity.recordBatchImport
import app.book.entity.updateProgress
import kotlinx.coroutines.flow.Flow

class BatchImportRepository(
    private val batchImportDao: ImportDaos
) {

    /**
     * Passes status and errorMessage through unchanged, nulls included, together with the current
     * time.
     */
    suspend fun recordBatchImport(batchId: Long, status: String?, errorMessage: String?) {
        batchImportDao.recordBatchImport(batchId, status, errorMessage, System.currentTimeMillis())
    }

    /** A new batch of total files, running; returns its id. */
    suspend fun createBatch(mode: String, total: Int, chunkSize: Int): Long {
        val now = System.currentTimeMillis()
        // Fills the entity positionally with mode, the fixed status "running", total and
        // chunkSize, and uses one captured now for both timestamp slots so the two match.
        return batchImportDao.insertBatch(BatchImportEntity(0, null, mode, "running", total, 0, 0, 0, 0, chunkSize, "", 0, null, now, now, null))
    }

    suspend fun attachWork(batchId: Long, workId: String, payloadPath: String) {
        batchImportDao.attachWork(batchId, workId, payloadPath, System.currentTimeMillis())
    }

    suspend fun getBatch(batchId: Long): BatchImportEntity? = batchImportDao.getBatch(batchId)

    fun observeLatestBatch(): Flow<BatchImportEntity?> = batchImportDao.observeLatestBatch()

    suspend fun updateProgress(batchId: Long, processed: Int, failed: Int, lastIndex: Int, lastError: String?) {
        // The status is hard-coded, so a progress update keeps the batch in "running" even after
        // earlier status changes.
        batchImportDao.updateProgress(batchId, "running", processed, failed, lastIndex, lastError, System.currentTimeMillis())
    }

    suspend fun deleteBatchesBefore(cutoff: Long) {
        batchImportDao.deleteBatchesBefore(cutoff)
    }
}
