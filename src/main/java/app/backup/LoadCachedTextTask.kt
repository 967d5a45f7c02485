/*
 * Resolves a book key by trying, in order, the stored content hash, the canonical key for the
 * identifier, a title lookup, and a file fingerprint; the first non-null result wins.
 */
package app.backup

import app.book.entity.BookEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class LoadCachedTextTask(
    private val book: BookEntity,
    private val service: SyncSlotService,
) {

    suspend fun run(): String? {
        // Trimmed and lowercased with Locale.US so case variants match; a blank hash counts as
        // absent.
        val hash = book.contentHash?.trim()?.takeIf { it.isNotBlank() }?.lowercase(Locale.US)
        if (hash != null) {
            return hash
        }
        val key = service.canonicalBookKey(book.identifier)
        if (key != null) {
            return key
        }
        val exactMatch = withContext(Dispatchers.IO) {
            service.fetchTitleKey(book)
        }
        return if (exactMatch != null) {
            service.hashKey("id|${service.normalizeTitle(exactMatch)}")
        } else {
            // Falls back to a fingerprint built from the book file itself.
            withContext(Dispatchers.IO) {
                FileFingerprintTask(book, service).run()
            }
        }
    }
}
