/*
 * Collects up to 5000 characters of plain text that come just before a locator. It finds the
 * locator's resource in the reading order and cuts that resource's text at the locator's
 * progression. It then walks backward, prepending earlier resources until 5000 characters are
 * reached, and returns the last 5000. It returns "" if the href isn't in the reading order or on
 * any failure other than cancellation.
 */
package app.reader

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

class TextBeforePositionLoader(
    private val publication: Publication,
    private val locator: Locator,
) {
    suspend fun load(): String {
        val builder = StringBuilder()
        try {
            val currentHref = locator.href.toString()
            // A null progression becomes 0.0, so the current resource contributes nothing and only
            // earlier resources are collected.
            val currentProgression = locator.locations.progression ?: 0.0
            val spine = publication.readingOrder

            val startIndex = spine.indexOfFirst { it.href.toString() == currentHref }
            if (startIndex < 0) {
                return ""
            }

            // Walk backwards from the current resource, prepending text until enough is collected
            for (i in startIndex downTo 0) {
                val link = spine[i]
                val resource = publication.get(link) ?: continue
                val bytes = try {
                    resource.read().getOrNull()
                } finally {
                    resource.close()
                } ?: continue
                var plainText = cleanHtml(bytes.decodeToString())

                if (i == startIndex) {
                    val maxLen = plainText.length
                    // For example, with 2000 characters at progression 0.4, the cut is at 800, so
                    // the first 800 characters are kept.
                    val cutOffIndex = (maxLen * currentProgression).toInt().coerceIn(0, maxLen)
                    plainText = plainText.substring(0, cutOffIndex)
                }

                // The separator is added only when text is already present, so blank lines fall
                // between pieces and never trail the result.
                if (builder.isNotEmpty()) {
                    builder.insert(0, "\n\n")
                }

                builder.insert(0, plainText)

                // The length includes the separators. The loop stops at the first resource that
                // brings the total to 5000 or more.
                if (builder.length >= 5000) {
                    break
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("ReaderViewModel", "Failed to extract text before position", e)
            return ""
        }

        // Keep only the text closest to the current position
        val text = builder.toString()
        return if (text.length > 5000) {
            // For example, with 6200 collected characters, the first 1200 are dropped.
            text.takeLast(5000)
        } else {
            text
        }
    }

    private fun cleanHtml(html: String): String {
        val withoutTags = html.replace("<[^>]+>".toRegex(), " ")
        return withoutTags.replace("\\s+".toRegex(), " ").trim()
    }
}
