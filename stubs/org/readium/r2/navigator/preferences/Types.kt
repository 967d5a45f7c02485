// Replacement for Readium's toolkit (not served by any registry), own code written from the app's
// calls: the value types of the navigator's preferences.
package org.readium.r2.navigator.preferences

/** A color as a packed RGB(A) int, for example 0xF4ECD8. */
@JvmInline
value class Color(val int: Int)

/** A font family by its CSS name. */
@JvmInline
value class FontFamily(val name: String) {
    companion object {
        val SERIF = FontFamily("serif")
        val SANS_SERIF = FontFamily("sans-serif")
        val MONOSPACE = FontFamily("monospace")
        val OPEN_DYSLEXIC = FontFamily("OpenDyslexic")
    }
}

/** Text alignment; START follows the text's direction. */
enum class TextAlign {
    START,
    JUSTIFY
}

/** How many columns a page shows. */
enum class ColumnCount {
    AUTO,
    ONE,
    TWO
}
