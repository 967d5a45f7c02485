/*
 * Imports one target through the worker's book import service, always in MegaBulk mode, passing
 * the forced flag through.
 */
package app.importer

import com.renvalor.reader.importer.ImportAllWorker
import com.renvalor.reader.importer.ImportTarget

internal class ImportTargetRunner(
    private val worker: ImportAllWorker,
    private val target: ImportTarget,
    private val force: Boolean,
) {
    suspend operator fun invoke(): Any =
        worker.bookImportService.importBook(target, ImportOptions(mode = ImportMode.MEGABULK, isForced = force))
}
