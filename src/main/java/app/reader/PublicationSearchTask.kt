/*
 * Searches each reading-order resource of the current publication for a case-insensitive query and
 * publishes up to 50 matching locators with surrounding context. Each resource is read whole,
 * decoded, stripped of tags, lowercased and scanned, and each hit becomes a Locator with up to 40
 * characters of context on either side. The searching flag is set on entry and cleared before the
 * method returns or rethrows cancellation.
 */
package app.reader

import java.util.Locale
import java.util.regex.Pattern
import kotlin.coroutines.cancellation.CancellationException
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.mediatype.MediaType

internal class PublicationSearchTask(
    private val query: String,
    private val viewModel: ReaderViewModel
) {
    /**
     * Each completed path returns Unit, and a missing publication publishes an empty result list.
     */
    suspend fun run(): Any? {
        viewModel._isSearching.value = true

        val publication = viewModel._publication.value ?: run {
            viewModel._searchResults.value = emptyList<Locator>()
            viewModel._isSearching.value = false
            return Unit
        }

        val results = mutableListOf<Locator>()
        return try {
            val queryLower = query.lowercase(Locale.ROOT)

            for (link in publication.readingOrder) {
                val resource = publication.get(link) ?: continue
                // The resource is closed even if read throws; a failed or empty read skips that
                // resource.
                val bytes = (try { resource.read().getOrNull() } finally { resource.close() }) ?: continue
                val text = bytes.decodeToString()
                // Strip markup tags so only the visible text is matched
                val tagRegex = Pattern.compile("<[^>]*>")
                val plainText = tagRegex.matcher(text).replaceAll(" ")
                val textLower = plainText.lowercase(Locale.ROOT)

                var index = 0
                while (true) {
                    index = textLower.indexOf(queryLower, index)
                    if (index < 0) break

                    // Example: a hit at index 100 with a 5-character query takes context from 60
                    // to 145, and a hit at index 10 clamps the start to 0.
                    val start = maxOf(0, index - 40)
                    val end = minOf(plainText.length, index + query.length + 40)
                    val locator = Locator(
                        href = link.url(),
                        mediaType = link.mediaType ?: MediaType.XHTML,
                        title = link.title,
                        text = Locator.Text(
                            before = plainText.substring(start, index).trim(),
                            highlight = plainText.substring(index, minOf(plainText.length, index + query.length)),
                            after = plainText.substring(minOf(plainText.length, index + query.length), end).trim()
                        )
                    )
                    results.add(locator)

                    // Advancing by one rather than by the query length also finds overlapping
                    // matches.
                    index++
                    if (results.size >= 50) break
                }
                if (results.size >= 50) break
            }

            viewModel._searchResults.value = results
            viewModel._isSearching.value = false
            Unit
        } catch (e: CancellationException) {
            viewModel._isSearching.value = false
            throw e
        } catch (_: Exception) {
            viewModel._searchResults.value = results
            viewModel._isSearching.value = false
            Unit
        }
    }
}
