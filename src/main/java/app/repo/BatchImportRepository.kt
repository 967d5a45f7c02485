package app.repo

import app.book.entity.ImportDaos
import app.book.entity.recordBatchImport

class BatchImportRepository(
    private val batchImportDao: ImportDaos
) {

    suspend fun recordBatchImport(batchId: Long, status: String?, errorMessage: String?) {
        // Stamped with the wall-clock time of this call; status and error may be null.
        batchImportDao.recordBatchImport(batchId, status, errorMessage, System.currentTimeMillis())
    }
}
