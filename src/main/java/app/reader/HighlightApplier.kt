/*
 * Turns stored highlights into navigator decorations and sends them to the EPUB fragment as one
 * group. applyHighlights reads the fragment from the shared Compose state. It parses each
 * highlight's JSON locator and tints it through highlightTint with the theme flag. It then passes
 * the whole list in a single applyDecorations call under the "user_highlights" group name.
 */
package app.reader

import android.util.Log
import androidx.compose.runtime.MutableState
import app.book.model.Highlight
import app.book.model.HighlightColor
import org.json.JSONObject
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator

/**
 * Applies the user's highlights to the EPUB navigator, coloured for the
 * current theme. Highlights whose locator can't be parsed are skipped.
 */
internal class HighlightApplier(
    private val fragmentRef: MutableState<EpubNavigatorFragment?>,
    private val highlights: List<Highlight>,
    private val darkTheme: Boolean,
) {
    suspend fun applyHighlights() {
        // Nothing is applied until a fragment is set and attached; an early call simply returns
        // and must be repeated later.
        val fragment = fragmentRef.value ?: return
        if (!fragment.isAdded) return

        try {
            val decorations = highlights.mapNotNull { highlight ->
                try {
                    // A locator that is null or throws drops only that one highlight, so one bad
                    // record never hides the others.
                    val locator = Locator.fromJSON(JSONObject(highlight.locator))
                        ?: return@mapNotNull null

                    val color = highlightTint(highlight.color, darkTheme)

                    // The decoration id comes from the highlight's own id, so each highlight gets
                    // its own id within the group.
                    Decoration(
                        id = "highlight_${highlight.id}",
                        locator = locator,
                        style = Decoration.Style.Highlight(tint = color, isActive = false),
                    )
                } catch (e: Exception) {
                    Log.e("EpubReaderView", "Failed to parse highlight locator: ${e.message}")
                    null
                }
            }
            fragment.applyDecorations(decorations, "user_highlights")
            Log.d("EpubReaderView", "Applied ${decorations.size} highlight decorations")
        } catch (e: Exception) {
            // The outer catch stops an exception thrown while applying the list from reaching the
            // calling coroutine.
            Log.e("EpubReaderView", "Failed to apply highlights: ${e.message}")
        }
    }
}

/** The ARGB tint that a highlight of this colour is drawn in, for a light or a dark theme. */
internal fun highlightTint(color: HighlightColor, darkTheme: Boolean): Int = when (color) {
    HighlightColor.YELLOW -> if (darkTheme) 0xFFD4A000.toInt()
        else 0xFFFFEB3B.toInt()
    HighlightColor.GREEN -> if (darkTheme) 0xFF2E7D32.toInt()
        else 0xFFA5D6A7.toInt()
    HighlightColor.BLUE -> if (darkTheme) 0xFF1565C0.toInt()
        else 0xFF90CAF9.toInt()
    HighlightColor.PINK -> if (darkTheme) 0xFFC2185B.toInt()
        else 0xFFF48FB1.toInt()
}
