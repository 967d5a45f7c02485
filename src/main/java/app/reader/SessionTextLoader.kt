/*
 * Extracts the plain text read during a session bounded by two locator strings. The load function
 * takes an href and a progression fraction from each string. It then walks the publication's
 * reading order from the start href to the end href, stripping tags from each resource's text. The
 * first and last resources are trimmed by their fractions, and the pieces are joined with blank
 * lines. The result is capped at 20000 characters, and any failure other than cancellation yields
 * "".
 */
package app.reader

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import org.readium.r2.shared.publication.Publication

class SessionTextLoader(
    private val startLocator: String,
    private val endLocator: String,
    private val publication: Publication,
) {
    suspend fun load(): String {
        val builder = StringBuilder()
        try {
            // The strings are split as href, then "#", then the progression, then an optional "|"
            // suffix. For example, "ch2.xhtml#0.25|x" gives href "ch2.xhtml" and progression 0.25.
            // If there is no "#", substringAfter returns the whole string, which normally fails to
            // parse, so the defaults apply.
            val startHref = startLocator.substringBefore("#")
            val endHref = endLocator.substringBefore("#")

            val startLocatorHref = startLocator.substringAfter("#").substringBefore("|")
            val startProgression = startLocatorHref.toDoubleOrNull() ?: 0.0
            
            val endLocatorHref = endLocator.substringAfter("#").substringBefore("|")
            // The defaults mean a missing start fraction reads from the top of its resource, and a
            // missing end fraction reads to the bottom of its resource.
            val endProgression = endLocatorHref.toDoubleOrNull() ?: 1.0

            // Once set, the flag stays on. If the start href never matches a reading-order entry,
            // nothing is appended and the result is "".
            var isSessionStarted = false

            val spine = publication.readingOrder
            for (link in spine) {
                val href = link.href.toString()

                if (href == startHref) {
                    isSessionStarted = true
                }

                if (isSessionStarted) {
                    val readResource = publication.get(link) ?: continue
                    // The resource is closed in finally whether or not the read succeeds. A null
                    // read result skips the resource.
                    val bytes = try {
                        readResource.read().getOrNull()
                    } finally {
                        readResource.close()
                    } ?: continue
                    val rawHtml = bytes.decodeToString()
                    val plainText = cleanHtml(rawHtml)

                    val textLength = plainText.length

                    val text = when {
                        href == startHref && href == endHref -> {
                            val start = (textLength * startProgression).toInt().coerceIn(0, textLength)
                            // With 1000 characters, start 0.25 and end 0.75, this keeps indices
                            // 250 to 750. Coercing end up to start makes an end fraction below the
                            // start fraction give "" rather than throw.
                            val end = (textLength * endProgression).toInt().coerceIn(start, textLength)
                            plainText.substring(start, end)
                        }
                        
                        href == startHref -> {
                            val start = (textLength * startProgression).toInt().coerceIn(0, textLength)
                            plainText.substring(start)
                        }

                        href == endHref -> {
                            val end = (textLength * endProgression).toInt().coerceIn(0, textLength)
                            plainText.substring(0, end)
                        }

                        else -> plainText
                    }
                    builder.append(text)
                    // The separator also follows the last piece, and it counts toward the 20000
                    // cap.
                    builder.append("\n\n") // Paragraph break between chapters
                }
                // The check runs even before the session has started. If the end href comes
                // earlier in the reading order than the start href, the loop stops there and
                // returns "".
                if (href == endHref) {
                    break // Stop once we reach the end of the session
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops properly instead of the cancellation
            // being reported as an empty result.
            throw e
        } catch (e: Exception) {
            Log.e("ReaderViewModel", "Failed to extract session text", e)
            return ""
        }

        return builder.toString().take(20000)
    }

    private fun cleanHtml(html: String): String {
        // Tags become spaces so that words in adjacent elements don't run together. Entities such
        // as &amp; are left as they are.
        val withoutTags = html.replace("<[^>]+>".toRegex(), " ")
        return withoutTags.replace("\\s+".toRegex(), " ").trim()
    }
}
