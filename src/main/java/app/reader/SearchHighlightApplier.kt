/*
 * Shows at most one search hit at a time, in its own "search_highlight" group so it never touches
 * the user highlight group. apply turns the nullable locator into an empty list or a single active
 * highlight.
 */
package app.reader

import android.util.Log
import androidx.compose.runtime.MutableState
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator

/**
 * Shows the current search result as a highlight, or clears it when
 * [locator] is null.
 */
internal class SearchHighlightApplier(
    private val fragmentRef: MutableState<EpubNavigatorFragment?>,
    private val locator: Locator?,
) {
    suspend fun apply() {
        val fragment = fragmentRef.value ?: return
        // With no attached fragment the call returns early, so a clear request made then is
        // dropped too.
        if (!fragment.isAdded) return
        try {
            val decorations = if (locator == null) {
                emptyList()
            } else {
                val color = 0xFFFF9800.toInt()
                listOf(
                    Decoration(
                        id = "search_current",
                        locator = locator,
                        style = Decoration.Style.Highlight(tint = color, isActive = true),
                    ),
                )
            }
            fragment.applyDecorations(decorations, "search_highlight")
        } catch (e: Exception) {
            Log.e("EpubReaderView", "Failed to apply search highlight: ${e.message}")
        }
    }
}
