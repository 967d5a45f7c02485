package app.importer

import app.backup.BookMetadataMatcher
import app.backup.LookupStatus
import app.book.entity.SeriesEntity
import app.book.entity.findById
import app.repo.BookRepository
import app.repo.SeriesRepository
import com.renvalor.reader.domain.model.LayoutPreferences
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Handles series catalog resolution and repository updates during import.
 */
class SeriesImportService(
    private val bookRepository: BookRepository,
    internal val seriesRepository: SeriesRepository,
    private val seriesDetectionService: BookMetadataMatcher
) {
    /**
     * Post-import assignment to series catalog.
     */
    suspend fun processImportRequest(result: ImportResultSummary): ImportResult = assigning.withLock { assign(result) }

    // The results of one import arrive together: one at a time, the second book of a new series
    // finds the series that the first created.
    private val assigning = Mutex()

    private suspend fun assign(result: ImportResultSummary): ImportResult {
        // Duplicates return before any lookup or write, so the stored book's series is untouched.
        if (result.duplicate) {
            return DuplicateBook(result.bookId)
        }

        val match = result.suggestedSeries
        var detectedSeries = match?.seriesName
        var confidence: Float? = match?.seriesIndex
        // The external lookup runs only when the import suggested no series. Only a SUCCESS status
        // with a match fills it in.
        if (detectedSeries == null) {
            val lookup = seriesDetectionService.searchBook(result.isbn, result.title, result.author)
            if (lookup.status === LookupStatus.SUCCESS && lookup.match != null) {
                val bookMatch = lookup.match!!
                detectedSeries = bookMatch.seriesName
                confidence = bookMatch.seriesIndex
            }
        }

        // A blank title counts as no series. The book is flagged for a pending series lookup and
        // left unassigned.
        if (detectedSeries.isNullOrBlank()) {
            bookRepository.setPendingSeriesLookup(result.bookId, true)
            return UnresolvedBook(result.bookId)
        }

        // Find existing series
        val series = seriesRepository.findSeries(detectedSeries!!)
        if (series != null) {
            // Alias the detected name to this series
            seriesRepository.saveAlias(series.id, detectedSeries)
            updateSeriesFromDetection(result.bookId, series, confidence)
            return AssignedSeries(result.bookId, series.id)
        }

        // Create new series entry
        val newSeries = seriesRepository.findOrCreateSeries(detectedSeries, detectedSeries)
        updateSeriesFromDetection(result.bookId, newSeries, confidence)
        return CreatedSeries(result.bookId, newSeries.id)
    }

    /**
     * Assigns a book to an existing series by id and records the alias.
     */
    suspend fun detectSeries(bookId: Long, seriesId: Long, metadataRaw: String?, seriesIndex: Float?) {
        // An unknown series id is ignored, with no alias and no book write.
        val series = seriesRepository.seriesDao.findById(seriesId)
        if (series != null) {
            metadataRaw?.let { seriesRepository.saveAlias(seriesId, it) }
            updateSeriesFromDetection(bookId, series, seriesIndex)
        }
    }

    /**
     * Writes the series assignment onto the stored book.
     */
    suspend fun updateSeriesFromDetection(bookId: Long, series: SeriesEntity, seriesIndex: Float?) {
        // A missing book makes this a no-op.
        val book = bookRepository.getBook(bookId) ?: return

        // Every assignment also resets layoutPreferences (to the defaults). The numeric series id is stored as text.
        bookRepository.saveBook(book.copy(
            seriesId = series.id.toString(),
            seriesName = series.display_name,
            seriesIndex = seriesIndex,
            layoutPreferences = LayoutPreferences.DEFAULT
        ))
    }

    /**
     * Finds or creates the series for the given key and assigns the book to it.
     */
    suspend fun refreshSeriesByKey(bookId: Long, seriesKey: String, seriesIndex: Float?) {
        val series = seriesRepository.findOrCreateSeries(seriesKey, seriesKey)
        updateSeriesFromDetection(bookId, series, seriesIndex)
    }

    /**
     * Clears the book's series assignment.
     */
    suspend fun clearDetectedSeries(bookId: Long) {
        // A missing book makes this a no-op. Clearing resets layoutPreferences too.
        val book = bookRepository.getBook(bookId) ?: return
        bookRepository.saveBook(book.copy(
            seriesId = null,
            seriesName = null,
            seriesIndex = null,
            layoutPreferences = LayoutPreferences.DEFAULT
        ))
    }
}
