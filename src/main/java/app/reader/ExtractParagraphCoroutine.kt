package app.reader

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

// ══ Coroutine extraction for ReaderViewModel ══

/**
 * Extracts the paragraph of plain text at the given locator.
 *
 * Returns up to 250 characters before + 250 after the locator position
 * for context.
 */
internal suspend fun extractParagraphCoroutine(publication: Publication, locator: Locator): String {
    // Every failure returns "", so callers cannot tell a failure apart from a position with no
    // text.
    return try {
        // Find the resource link by matching hrefs (handle subtle differences)
        val targetHref = locator.href.toString()
        val resourceLink = publication.readingOrder.firstOrNull { link ->
            val linkHref = link.href.toString()
            // Suffix matching in both directions accepts relative and prefixed forms of the same
            // href. The first reading-order entry that matches wins.
            linkHref == targetHref || linkHref.endsWith("/$targetHref") || targetHref.endsWith("/$linkHref")
        }

        if (resourceLink == null) {
            Log.w("ReaderViewModel", "No matching link for href: $targetHref")
            Log.w("ReaderViewModel", "Available hrefs: ${publication.readingOrder.map { it.href }.take(5)}")
            return ""
        }

        // Get the resource content
        val resource = publication.get(resourceLink)
        if (resource == null) {
            Log.w("ReaderViewModel", "Could not get resource for link: ${resourceLink.href}")
            return ""
        }

        // A failed read becomes null and is handled by the blank check below.
        val contentStr = try {
            resource.read().getOrNull()?.decodeToString()
        } finally {
            resource.close()
        }

        if (contentStr.isNullOrBlank()) {
            Log.w("ReaderViewModel", "Empty content for link: ${resourceLink.href}")
            return ""
        }

        // Strip HTML tags and normalize whitespace
        val cleanText = contentStr
            .replace(Regex("<[^>]+>"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()

        // Calculate position based on progression (0.0 to 1.0)
        val progression = locator.locations.progression ?: 0.0
        // Progression is applied to the stripped text, not the markup. For example, 10,000 chars
        // at 0.42 gives 4200, and the window is 3950 to 4450.
        val estimatedPosition = (cleanText.length * progression).toInt()
            .coerceIn(0, cleanText.length)

        // Get 500 characters around the position (250 before + 250 after)
        val startPos = (estimatedPosition - 250).coerceAtLeast(0)
        val endPos = (estimatedPosition + 250).coerceAtMost(cleanText.length)

        // Near either end the window is clipped, so the result can be shorter than 500 chars.
        val result = cleanText.substring(startPos, endPos)
        Log.d("ReaderViewModel", "Extracted paragraph: ${result.length} chars at position $estimatedPosition")
        result
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("ReaderViewModel", "Failed to extract paragraph text", e)
        ""
    }
}
