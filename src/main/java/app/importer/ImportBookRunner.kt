/*
 * Reads consolidation metadata from a single book's file path using the worker's metadata
 * extractor.
 */
package app.importer

import com.renvalor.reader.domain.model.Book
import com.renvalor.reader.importer.ImportAllWorker

internal class ImportBookRunner(
    private val worker: ImportAllWorker,
    private val book: Book,
) {
    suspend operator fun invoke(): Any? =
        worker.metadataExtractor.readConsolidationMeta(book.filePath)
}
