// Replacement for Readium's toolkit (not served by any registry), own code written from the app's
// calls: a decoration that the app puts on a range of the publication, such as a highlight. Part of
// the stand-in for the page view (a renderer, not rebuilt): the navigator keeps decorations but
// draws none.
package org.readium.r2.navigator

import org.readium.r2.shared.publication.Locator

data class Decoration(
    val id: String,
    val locator: Locator,
    val style: Style,
) {
    /** How a decoration would be drawn. */
    sealed interface Style {
        /** A highlight in the ARGB color tint; isActive marks the one that has the focus. */
        data class Highlight(val tint: Int, val isActive: Boolean = false) : Style
    }
}
