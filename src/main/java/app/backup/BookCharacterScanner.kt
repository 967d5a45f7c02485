/*
 * Opens one book file as a Readium Publication and hands it to the shared CharacterScanner's
 * reading-order scan, with topN fixed at 30. A non-positive threshold, a failed retrieval or open,
 * or any exception all produce an empty list rather than an error.
 */
package app.backup

import android.util.Log
import java.io.File
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.streamer.PublicationOpener

class BookCharacterScanner(
    private val minCharacters: Int,
    private val minOccurrences: Int,
    private val scanner: CharacterScanner,
    private val bookFile: File,
    private val bookKey: String,
) {
    private suspend fun scan(): List<ScannedBookCharacter> {
        // A zero or negative threshold stops the scan before the file is touched.
        if (minCharacters <= 0 || minOccurrences <= 0) return emptyList()

        return try {
            // A failed result returns from scan itself, not just from this expression.
            val asset = scanner.wordTokenizer.value.retrieve(bookFile).getOrNull()
                ?: return emptyList()
            val publication: Publication = scanner.sentenceTokenizer.value
                .open(asset, allowUserInteraction = false).getOrNull()
                ?: return emptyList()

            try {
                scanner.scanReadingOrder(
                    publication = publication,
                    bookKey = bookKey,
                    minCharacters = minCharacters,
                    minOccurrences = minOccurrences,
                    topN = 30,
                )
            } finally {
                // Closes the publication on success and on failure; an exception still reaches the
                // outer catch afterwards.
                publication.close()
            }
        } catch (e: Exception) {
            // Only the exception message is logged, not the stack trace.
            Log.w("CharacterScanner", "Error scanning book ${bookFile.name}: ${e.message}")
            emptyList()
        }
    }
}
