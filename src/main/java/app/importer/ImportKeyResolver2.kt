/*
 * Chooses an import key from the first usable clue: a trimmed, lowercased ISBN, else a long hex
 * prefix of the identifier, else services.sha256Hex of "id|" plus the whitespace-normalized
 * fallback key, else ComputeFingerprint run on the IO dispatcher.
 */
package app.importer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class ImportKeyResolver2(
    private val isbn: String?,
    private val services: BookImportService,
    private val identifier: String?,
    private val fallbackKey: String?,
    private val source: ContentSource,
    private val title: String,
    private val author: String
) {
    suspend fun resolveImportKey(): String? {
        val normalizedIsbn = isbn?.trim()
        if (!normalizedIsbn.isNullOrBlank()) {
            // Lowercasing makes an ISBN ending in X or x give the same key.
            return normalizedIsbn.lowercase(Locale.US)
        }
        // A hex prefix of at least 16 characters before ':' is taken as the key
        if (!identifier.isNullOrBlank()) {
            val index = identifier.indexOf(':')
            if (index > 0) {
                val prefix = identifier.substring(0, index)
                // "0123456789abcdef01:2048" has an 18-character hex prefix, so it becomes the key;
                // "abc:12" is too short and falls through to the next clue.
                if (prefix.length >= 16 && prefix.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) {
                    return prefix.lowercase(Locale.US)
                }
            }
        }
        if (!fallbackKey.isNullOrBlank()) {
            return services.sha256Hex("id|" + services.normalizeWhitespace(fallbackKey))
        }
        @Suppress("UNCHECKED_CAST")
        return withContext(Dispatchers.IO, ComputeFingerprint(source, services, title, author, null) as suspend CoroutineScope.() -> String?)
    }
}
