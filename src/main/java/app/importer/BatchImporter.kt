/*
 * Keeps lists of ImportTarget as JSON files under filesDir/import-batches, one batch_<id>.json per
 * batch, with file work on the IO dispatcher; saveBatch hands itself, the id and items to
 * WriteBatchJob, readBatch decodes one file, removeBatch deletes one.
 */
package app.importer

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.renvalor.reader.importer.ImportTarget
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File

class BatchImporter(context: Context, @JvmField val json: Json) {
    @JvmField val batchDir = File(context.filesDir, "import-batches").apply { mkdirs() }

    @Suppress("UNCHECKED_CAST")
    suspend fun saveBatch(batchId: Long, items: List<ImportTarget>) =
        withContext(Dispatchers.IO, WriteBatchJob(this, batchId, items, null) as suspend CoroutineScope.() -> String)

    suspend fun removeBatch(batchId: String) {
        withContext(Dispatchers.IO) { deleteBatchFiles(batchId) }
    }

    /** The targets that saveBatch wrote for the batch. */
    suspend fun readBatch(batchId: Long): List<ImportTarget> =
        withContext(Dispatchers.IO) { json.decodeFromString(ListSerializer(ImportTarget.serializer()), batchFile(batchId.toString()).readText()) }

    private fun deleteBatchFiles(batchId: String) {
        batchFile(batchId).delete()
    }

    /**
     * Long ids from readBatch and String ids from removeBatch both become text here, so id 42 maps
     * to batch_42.json either way.
     */
    private fun batchFile(batchId: String) = File(batchDir, "batch_$batchId.json")
}
