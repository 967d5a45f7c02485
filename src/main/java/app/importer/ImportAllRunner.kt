/*
 * Runs the auto-linker's import request with the runner's options while holding the shared mutex.
 */
package app.importer

import com.renvalor.reader.importer.ImportAllWorker
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ImportAllRunner(
    private val guard: Mutex,
    private val worker: ImportAllWorker,
    private val options: ImportResultSummary,
) {
    /**
     * Callers sharing this guard wait their turn here.
     */
    suspend operator fun invoke(): ImportResult = guard.withLock { worker.autoLinker.processImportRequest(options) }
}
