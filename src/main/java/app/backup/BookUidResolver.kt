/*
 * Picks an identifier string for a book, trying cheaper sources first: a stored epub hash, then a
 * hex prefix of the import key, then the identifier returned by BookUidBackfill, and last a hash
 * over normalized title, author, size and file content. Text normalization and hashing go through
 * the worker's normalizeText, hashKey and hashStream, and file and content-resolver reads run on
 * Dispatchers.IO. The result is null only when this last step cannot open the book's file.
 */
package app.backup

import android.net.Uri
import android.provider.OpenableColumns
import app.book.entity.BookEntity
import com.renvalor.reader.services.BookUidBackfillWorker
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resolveBookUid(book: BookEntity, worker: BookUidBackfillWorker): String? {
    val epubHash = book.epubHash
    if (!epubHash.isNullOrBlank()) return epubHash

    // An import key may start with a hex hash before the first ':'
    val importKey = book.importKey
    if (!importKey.isNullOrBlank()) {
        val colonIndex = importKey.indexOf(':')
        // Requiring colonIndex above zero skips keys that begin with ':' and so have an empty
        // prefix.
        if (colonIndex > 0) {
            val hash = importKey.substring(0, colonIndex)
            // The prefix must be at least 16 hex characters in either case, e.g.
            // "ABCDEF0123456789:x" yields "abcdef0123456789".
            if (hash.length >= 16 && hash.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) {
                return hash.lowercase(Locale.US)
            }
        }
    }

    // A non-null backfill identifier is keyed with an "id|" prefix, which keeps its hash input in
    // a different form from the "v1|" content key below.
    withContext(Dispatchers.IO) { BookUidBackfill(book, worker)() }?.let { identifier ->
        return worker.hashKey("id|${worker.normalizeText(identifier)}")
    }

    return withContext(Dispatchers.IO) {
        // A non-blank filePath takes precedence, and fileUri is consulted only when it is blank.
        val (hash, sizeBytes) = if (book.filePath.isNotBlank()) {
            val file = File(book.filePath)
            // A missing file returns null before FileInputStream could throw.
            if (!file.exists()) return@withContext null
            FileInputStream(file).use { worker.hashStream(it) } to file.length().toString()
        } else {
            val uriValue = book.fileUri ?: return@withContext null
            if (uriValue.isBlank()) return@withContext null
            val uri = Uri.parse(uriValue)
            val hash = worker.applicationContext.contentResolver.openInputStream(uri)
                ?.use { worker.hashStream(it) } ?: return@withContext null
            // Any failure while querying the size is absorbed, and the key then uses "unknown" as
            // its size, so it differs from one built with a known size.
            val size = try {
                worker.applicationContext.contentResolver.query(
                    uri,
                    arrayOf(OpenableColumns.SIZE),
                    null,
                    null,
                    null,
                )?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) {
                        cursor.getLong(index)
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                null
            }
            hash to (size?.toString() ?: "unknown")
        }
        worker.hashKey(
            "v1|" +
                worker.normalizeText(book.title) +
                "|" +
                worker.normalizeText(book.author) +
                "|" +
                sizeBytes +
                "|" +
                hash,
        )
    }
}
