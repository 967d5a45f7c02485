package app.importer

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File

class BatchImporter(context: Context, val json: Json) {
    /**
     * Directory is created at construction; a failed mkdirs is not reported here.
     */
    val batchDir = File(context.filesDir, "import-batches").apply { mkdirs() }

    /**
     * Runs on the IO dispatcher.
     */
    suspend fun saveBatch(batchId: Long, items: List<BatchImportItem>) =
        withContext(Dispatchers.IO) { writeBatch(batchId, items) }

    suspend fun removeBatch(batchId: String) {
        withContext(Dispatchers.IO) { deleteBatchFiles(batchId) }
    }
}
