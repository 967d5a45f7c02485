/*
 * Builds a versioned key for a book from its normalized title and author, its size, and a digest
 * of its bytes. The source is the local file when a path is set, otherwise the content URI read
 * through the content resolver. Either way a missing source returns null. The parts are joined
 * with "|" after a "v1" prefix, then passed to the service's hashKey.
 */
package app.backup

import android.net.Uri
import app.book.entity.BookEntity
import java.io.File
import java.io.FileInputStream

class FileFingerprintTask(
    private val book: BookEntity,
    private val service: SyncSlotService,
) {

    fun run(): String? {
        // A non-blank path takes priority even when a content URI is also set, so a missing file
        // returns null without trying the URI.
        val (hash, size) = if (book.filePath.isNotBlank()) {
            val file = File(book.filePath)
            if (!file.exists()) {
                return null
            }
            val digest = FileInputStream(file).use { service.hashStream(it) }
            digest to file.length().toString()
        } else {
            val contentUri = book.contentUri
            if (contentUri == null || contentUri.isBlank()) {
                return null
            }
            val uri = Uri.parse(contentUri)
            val stream = service.context.contentResolver.openInputStream(uri) ?: return null
            val digest = stream.use { service.hashStream(it) }
            // Size reported by the content provider; a failed lookup counts as unknown.
            val length = try {
                service.context.contentResolver.query(uri, arrayOf("_size"), null, null, null)?.use { cursor ->
                    val columnIndex = cursor.getColumnIndex("_size")
                    if (columnIndex >= 0 && cursor.moveToFirst() && !cursor.isNull(columnIndex)) {
                        cursor.getLong(columnIndex)
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                null
            }
            // An unknown size still produces a key, but its text differs from the key built when
            // the provider reports _size.
            digest to (length?.toString() ?: "unknown")
        }
        return service.hashKey(
            "v1|" + service.normalizeTitle(book.title) + "|" + service.normalizeTitle(book.author) +
                "|" + size + "|" + hash
        )
    }
}
