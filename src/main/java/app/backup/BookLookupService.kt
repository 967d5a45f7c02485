/*
 * Looks up a book's series name and its position in the series on Open Library. It makes up to
 * three kinds of request: one search that keeps a single document, then up to two edition records,
 * then the work record. Each later request runs only while the series name or index is still
 * missing. Every request goes through fetchWithRetry, which limits the time per attempt and
 * returns null once the attempts run out. The companion functions pull series names and volume
 * numbers out of subject tags, titles, edition series strings and link text.
 */
package app.backup

import com.renvalor.reader.BuildConfig
import android.util.Log

import com.renvalor.reader.services.OpenLibraryEdition
import com.renvalor.reader.services.OpenLibraryResponse
import com.renvalor.reader.services.OpenLibraryWork

import io.ktor.client.HttpClient
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.encodeURLParameter

import java.io.IOException
import java.net.SocketTimeoutException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json

/**
 * Service for looking up book series information from Open Library.
 * Includes timeout handling, retry logic with linear backoff, and error logging with fallback handling.
 */
class BookLookupService(
    val httpClient: HttpClient,
    val json: Json
) {
    companion object {
        /**
         * Tries "book N" style first, then "#N" or "vol N", on the lowercased text. For example,
         * "The Saga, Book Three" lowercases to "... book three"; the regex captures "three", which
         * does not parse as a number, so the word map gives 3f. Returns null when neither pattern
         * matches.
         */
        fun parseVolumeIndex(text: String?): Float? {
            if (text == null) return null
            val lower = text.lowercase()

            val wordToNum = mapOf(
                "one" to 1f, "two" to 2f, "three" to 3f, "four" to 4f,
                "five" to 5f, "six" to 6f, "seven" to 7f, "eight" to 8f,
                "nine" to 9f, "ten" to 10f, "eleven" to 11f, "twelve" to 12f,
                "first" to 1f, "second" to 2f, "third" to 3f
            )

            // "Book X" patterns
            val bookPattern = "book[\\s-]+(\\d+|${wordToNum.keys.joinToString("|")})"
            // The regex is not anchored, so the first "book" followed by a space or hyphen and a
            // number or listed word anywhere in the text is taken.
            val bookMatch = Regex(bookPattern).find(lower)
            bookMatch?.let {
                val token = it.groupValues[1]
                token.toFloatOrNull()?.let { number -> return number }
                wordToNum[token]?.let { return it }
            }

            // Hash/Vol patterns "#5" or "vol 5"
            val volPattern = "(?:#|vol\\.?\\s*)(\\d+)"
            val volMatch = Regex(volPattern).find(lower)
            volMatch?.let {
                // Here "#5" gives 5f and "vol.12" or "vol 12" gives 12f, and this result is
                // returned without trying anything further.
                return it.groupValues[1].toFloatOrNull()
            }

            return null
        }

        fun extractSeries(subjects: List<String>?): String? {
            if (subjects == null) return null
            // Only the first subject whose prefix is "series:", in any case, is used; later series
            // subjects are ignored.
            val raw = subjects.firstOrNull { it.startsWith("series:", ignoreCase = true) } ?: return null
            // Underscores become spaces, so "series:Harry_Potter" yields "Harry Potter".
            return raw.removePrefix("series:").removePrefix("Series:").trim().replace("_", " ").trim()
        }

        fun parseIndexFromTitle(title: String?): Float? {
            if (title == null) return null
            parseVolumeIndex(title)?.let { return it }

            // These run on the title with its original case, and only after parseVolumeIndex found
            // nothing: a "#N" inside parentheses, or a trailing ", N" such as "Foundation, 3"
            // giving 3f.
            val patterns = listOf(
                Regex("\\(.*#(\\d+)\\)"),
                Regex(",\\s*(\\d+)$")
            )

            for (pattern in patterns) {
                val m = pattern.find(title)
                val idx = m?.groupValues?.getOrNull(1)?.toFloatOrNull()
                if (idx != null) return idx
            }
            return null
        }

        fun splitTitleAndIndex(title: String): Pair<String, Float?>? {
            if (title.isBlank()) return null
            // Patterns are tried in order, and only the last one rejects decimals. "Saga, 12.5"
            // gives ("Saga", 12.5f), "Dune #2" gives ("Dune", 2f) and "Saga 7" gives ("Saga", 7f).
            val patterns = listOf(
                Regex("^(.+?),\\s*(\\d+(?:\\.\\d+)?)$"),
                Regex("^(.+?),\\s*(?:Book\\s*)?(\\d+(?:\\.\\d+)?)$"),
                Regex("^(.+?)\\s*#(\\d+(?:\\.\\d+)?)$"),
                Regex("^(.+?)\\s+(\\d+)$")
            )
            for (pattern in patterns) {
                val match = pattern.find(title) ?: continue
                val name = match.groupValues[1].trim()
                val idx = match.groupValues[2].toFloatOrNull()
                // A match whose name trims to blank falls through to the next pattern.
                if (name.isNotBlank()) return Pair(name, idx)
            }
            // When no pattern matches, the trimmed title comes back with a null index, so only
            // blank input returns null.
            return Pair(title.trim(), null)
        }
    }

    /**
     * Executes a fetch operation with a 5-second timeout per attempt and at most 2 attempts,
     * retrying only on timeout and network errors.
     */
    suspend fun <T> fetchWithRetry(fetchBlock: suspend () -> T): T? {
        val maxRetries = 2
        var lastError: Throwable? = null

        for (attempt in 0 until maxRetries) {
            try {
                return withTimeout(5000L) {
                    fetchBlock()
                }
            } catch (error: Throwable) {
                // TimeoutCancellationException, which withTimeout throws, is itself a
                // CancellationException and must be let through to be retried. Any other
                // cancellation is rethrown so that the caller's cancellation is not swallowed.
                if (error is CancellationException && error !is TimeoutCancellationException) throw error
                lastError = error
                val isRetryableError = error is TimeoutCancellationException ||
                                      error is IOException ||
                                      error is ConnectTimeoutException ||
                                      error is SocketTimeoutException ||
                                      error is HttpRequestTimeoutException

                // With maxRetries at 2, only the first attempt can be retried, after a 300 ms
                // wait. A non-retryable error stops the loop at once. The worst case is about 5 s
                // + 0.3 s + 5 s.
                if (isRetryableError && attempt < maxRetries - 1) {
                    delay(300L * (attempt + 1))
                } else {
                    break
                }
            }
        }

        // A failure is logged once here, after the loop, instead of on each attempt.
        lastError?.let { error ->
            Log.w("BookLookupService", "Open Library request failed after retries: ${error.message}")
        }

        return null
    }

    suspend fun fetchWorkIndex(workKey: String): Float? {
        return try {
            // The work key is appended straight after the base URL with no separator, unlike
            // fetchEdition, which inserts "/books/".
            val url = "${BuildConfig.OPEN_LIBRARY_URL}$workKey.json"
            val text = fetchWithRetry {
                httpClient.get(url).bodyAsText()
            } ?: return null

            val work = json.decodeFromString(OpenLibraryWork.serializer(), text)
            // Each link's title is checked before its URL, and the first volume number found in
            // either one wins.
            for (link in work.links ?: emptyList()) {
                parseVolumeIndex(link.title)?.let { return it }
                parseVolumeIndex(link.url)?.let { return it }
            }
            null
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            android.util.Log.w("BookLookupService", "Failed to fetch work details: ${e.message}")
            null
        }
    }

    suspend fun fetchEdition(editionKey: String): Pair<String, Float?>? {
        return try {
            val url = "${BuildConfig.OPEN_LIBRARY_URL}/books/$editionKey.json"
            val text = fetchWithRetry {
                httpClient.get(url).bodyAsText()
            } ?: return null

            val edition = json.decodeFromString(OpenLibraryEdition.serializer(), text)
            // Only the first series string of the edition is split into a name and an index.
            edition.series?.firstOrNull()?.let { splitTitleAndIndex(it) }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            android.util.Log.w("BookLookupService", "Failed to fetch edition $editionKey: ${e.message}")
            null
        }
    }

    /**
     * Main entry point to lookup book series information.
     */
    suspend fun searchBook(params: Map<String, String>): BookLookupResponse {
        return try {
            // Each key and value is URL-encoded. limit=1 and the fields list keep the response
            // down to one trimmed document.
            val queryString = params.entries.joinToString("&") { (key, value) ->
                "${key.encodeURLParameter()}=${value.encodeURLParameter()}"
            }
            val url = "${BuildConfig.OPEN_LIBRARY_URL}/search.json?$queryString&limit=1&fields=key,title,author_name,subject,first_publish_year,edition_key"

            android.util.Log.d("BookLookupService", "Open Library query: $queryString")

            val text = fetchWithRetry {
                httpClient.get(url).bodyAsText()
            } ?: return BookLookupResponse(LookupStatus.NETWORK_ERROR)

            val data = json.decodeFromString(OpenLibraryResponse.serializer(), text)

            if (data.numFound == 0 || data.docs.isEmpty()) {
                android.util.Log.d("BookLookupService", "No results for query")
                return BookLookupResponse(LookupStatus.NO_MATCH)
            }

            val book = data.docs.first()
            var seriesName = extractSeries(book.subject)
            var seriesIndex = parseIndexFromTitle(book.title)

            // Secondary lookup: if info is missing, check editions
            if ((seriesName == null || seriesIndex == null) && !book.editionKey.isNullOrEmpty()) {
                // At most the first two editions are fetched. Each one fills only the parts still
                // missing, so values from an earlier edition win, and the loop stops once both
                // parts are known.
                for (editionKey in book.editionKey.take(2)) {
                    val info = fetchEdition(editionKey) ?: continue
                    if (seriesName == null) seriesName = info.first
                    if (seriesIndex == null) seriesIndex = info.second
                    if (seriesName != null && seriesIndex != null) break
                }
            }

            // Tertiary lookup: if still no index but we have a name, check work links
            if (seriesIndex == null && seriesName != null && book.key != null) {
                seriesIndex = fetchWorkIndex(book.key)
            }

            android.util.Log.d("BookLookupService", "Found: title=${book.title}, series=$seriesName, index=$seriesIndex")

            // SUCCESS is returned even when both series fields stayed null; only the search result
            // itself has to exist.
            BookLookupResponse(
                LookupStatus.SUCCESS,
                BookLookupResult(
                    seriesName = seriesName,
                    seriesIndex = seriesIndex,
                    title = book.title,
                    authors = book.authorName ?: emptyList()
                )
            )
        } catch (e: Exception) {
            // Failures to decode JSON also land here and are reported as NETWORK_ERROR.
            if (e is CancellationException) throw e
            android.util.Log.e("BookLookupService", "Open Library lookup failed: ${e.message}")
            BookLookupResponse(LookupStatus.NETWORK_ERROR)
        }
    }
}
