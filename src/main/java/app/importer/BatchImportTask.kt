/*
 * Reads an import target for each URI concurrently, with at most `concurrency` reads running at
 * once. Results come back in the same order as `uris`, because `awaitAll` keeps the order of the
 * deferred list.
 */
package app.importer

import android.net.Uri
import com.renvalor.reader.importer.ImportTarget
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.withPermit

class BatchImportTask(
    private val concurrency: Int,
    private val uris: List<Uri>,
    private val importer: ImportCoordinator,
    private val megaBulk: Boolean,
) {
    suspend fun run(scope: kotlinx.coroutines.CoroutineScope): List<ImportTarget> {
        // `concurrency` must be at least 1, since a kotlinx `Semaphore` rejects zero or negative
        // permits.
        val semaphore = kotlinx.coroutines.sync.Semaphore(concurrency)
        val scanned = java.util.concurrent.atomic.AtomicInteger(0)
        return uris.map { uri ->
            scope.async {
                semaphore.withPermit {
                    val target = importer.readImportTarget(uri)
                    if (megaBulk) {
                        // The counter is shared by all reads, so it counts finished reads in
                        // completion order rather than by list position.
                        val count = scanned.incrementAndGet()
                        // For 45 URIs, progress is published at counts 20, 40 and 45.
                        if (count % 20 == 0 || count == uris.size) {
                            importer.progress.value = ImportRunning(
                                mode = ImportMode.MEGABULK,
                                phase = ImportPhase.SCANNING,
                                processed = count,
                                total = uris.size,
                                message = "Scanning $count/${uris.size}…"
                            )
                        }
                    }
                    target
                }
            }
        }.awaitAll()
    }
}
