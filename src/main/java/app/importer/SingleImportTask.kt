/*
 * Imports one target in normal mode with duplicates disallowed, returning the import service's
 * summary.
 */
package app.importer

import com.renvalor.reader.importer.ImportTarget

class SingleImportTask(
    private val importer: ImportCoordinator,
    private val target: ImportTarget,
) {
    suspend fun run(): ImportResultSummary =
        importer.bookImportService.importBook(
            target,
            ImportOptions(ImportMode.NORMAL, allowDuplicate = false)
        )
}
