/*
 * Pushes one book's title, authors and ISBN to a Calibre server through its set-fields endpoint,
 * then uploads the cover file and, when a library id is set, series fields. While it runs, the
 * book id is published on the view model's progress flow. The result is reported only as a text
 * message on the sync flow; exceptions from the metadata step become a failure message instead of
 * propagating.
 */
package app.library

import app.calibre.discovery.postBytes
import app.calibre.discovery.postText
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

internal class CalibreSyncJob(
    private val repo: LibraryViewModel,
    private val bookId: Long,
) {
    suspend fun execute() {
        val _syncStatus = repo.syncFlow
        val _syncingBookId = repo.getProgressFlow
        val _bookRepository = repo.bookRepository
        val calibreClient = repo.calibreClient
        _syncingBookId.value = bookId
        try {
            val book = _bookRepository.getBook(bookId) ?: run { _syncStatus.value = "Book not found"; return }

            // A Calibre id that is missing or not an integer becomes null, which the check below
            // treats as not configured.
            val calibreId = book.calibreBookId?.toIntOrNull()

            // Check if Calibre is configured for this book
            val config = calibreClient.loadConfig()

            // Both a server base URL and a numeric Calibre id are required; otherwise sync stops
            // with a status message.
            if (config.baseUrl.isBlank() || calibreId == null) {
                _syncStatus.value = "Calibre sync not configured for this book"
                return
            }

            repo.prepareCalibreSync(false)

            // A base ending in one or more slashes loses them, so endpoint paths can be appended
            // without doubling the separator.
            val baseUrl = config.baseUrl.trimEnd('/')

            // Build the set-fields endpoint URL
            val url = repo.buildCalibreUrl(baseUrl, "set-fields", calibreId, config.libraryId)

            // Prepare metadata payload
            // Parse author - might be "Author1, Author2" or "Author1 & Author2"
            val authorParts = book.author.split(",", "&")
            // Example: "A, B & C" splits into "A", " B ", " C" and trims to [A, B, C]; blank
            // pieces from doubled separators are dropped.
            val authors = authorParts.map { it.trim() }.filter { it.isNotBlank() }

            val metadata = JSONObject().apply {
                put("title", book.title)
                // If every piece was blank, the raw author string is sent as the single author.
                put("authors", JSONArray(authors.ifEmpty { listOf(book.author) }))
                book.isbn?.let { put("identifiers", JSONObject().put("isbn", it)) }
            }

            val payload = JSONObject().apply {
                put("changes", metadata)
                put("loaded_book_ids", JSONArray(listOf(calibreId)))
                put("all_dirtied", true)
            }.toString()

            val response = calibreClient.withHostCheck(url) { calibreClient.postText(url, payload, calibreClient.loadConfig()) }

            // Only a 2xx status counts as success; anything else throws into the catch below, so
            // cover and series steps are skipped.
            if (response.status.value !in 200..299) {
                throw Exception("Failed to sync metadata: HTTP ${response.status.value}")
            }

            // Also sync cover image if available
            val coverPath = book.coverPath
            if (coverPath != null) {
                val coverFile = File(coverPath)
                // The cover is sent only if the file exists on disk, and its bytes are read fully
                // into memory.
                if (coverFile.exists()) {
                    val url = repo.buildCalibreUrl(baseUrl, "set-cover", calibreId, config.libraryId)
                    val coverBytes = coverFile.readBytes()
                    val response = calibreClient.withHostCheck(url) { postBytes(calibreClient, url, coverBytes, calibreClient.loadConfig()) }
                    // Cover sync failure is not critical
                }
            }

            // Failures of these extra steps don't fail the sync
            if (config.libraryId != null) {
                try {
                    // Exceptions here are swallowed, so series problems never change the final
                    // status.
                    repo.syncSeriesFields(baseUrl, config.libraryId, calibreId, book)
                } catch (e: Exception) {
                }
            }

            _syncStatus.value = "Synced with Calibre"

        } catch (e: Exception) {
            val msg = e.message ?: "Unknown error"
            _syncStatus.value = "Calibre sync failed: $msg"
        } finally {
            // Runs after early returns, success and caught failures alike, so the progress flow is
            // reset to null on every exit.
            _syncingBookId.value = null
        }
    }
}
