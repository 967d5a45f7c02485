/*
 * Turns the app's reader settings into the Readium EpubPreferences that drive EPUB rendering. The
 * theme picks a background and text colour pair, the stored font name becomes a Readium font
 * family, and the integer font size becomes a scale. Layout values are normalized first and then
 * layered onto the base preferences through copy, so any layout field may stay null and leave that
 * setting to Readium.
 */
package app.reader

import app.settings.ReaderTheme
import com.renvalor.reader.domain.model.LayoutPreferences
import com.renvalor.reader.domain.model.LayoutTextAlign
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.navigator.preferences.Color
import org.readium.r2.navigator.preferences.FontFamily
import org.readium.r2.navigator.preferences.TextAlign

class EpubPreferencesMapper(
    private val outer: ReaderViewModel,
) {
    fun map(
        fontSettings: ReaderTheme,
        fontSize: Int,
        fontFamily: String,
        layoutPreferences: LayoutPreferences,
    ): EpubPreferences {
        // The when covers every ReaderTheme case without an else, so adding a theme constant stops
        // compilation until a colour pair is given here.
        val (backgroundColor, textColor) =
            when (fontSettings) {
                ReaderTheme.LIGHT -> Color(0xFFFFFF) to Color(0x000000)
                ReaderTheme.GRAY -> Color(0x1F2937) to Color(0xFFFFFF)
                ReaderTheme.DARK -> Color(0x000000) to Color(0xFFFFFF)
                ReaderTheme.SEPIA -> Color(0xF4ECD8) to Color(0x5B4636)
            }

        // Map the stored font family name to a Readium font family
        val readiumFontFamily = when (fontFamily) {
            "sans-serif" -> FontFamily.SANS_SERIF
            "monospace" -> FontFamily.MONOSPACE
            "Atkinson Hyperlegible" -> FontFamily("Atkinson Hyperlegible")
            "OpenDyslexic" -> FontFamily.OPEN_DYSLEXIC
            "serif" -> FontFamily.SERIF
            else -> FontFamily(fontFamily)
        }

        // fontSize is a percentage turned into a ratio: 100 gives 1.0 and 150 gives 1.5, the
        // double divisor keeping the fraction.
        val basePrefs =
            EpubPreferences(
                backgroundColor = backgroundColor,
                fontFamily = readiumFontFamily,
                fontSize = fontSize / 100.0,
                textColor = textColor,
            )

        val normalized = layoutPreferences.normalized()

        return basePrefs.copy(
            lineHeight = normalized.lineHeight?.toDouble(),
            paragraphSpacing = normalized.paragraphSpacing?.toDouble(),
            paragraphIndent = normalized.paragraphIndent?.toDouble(),
            pageMargins = normalized.pageMargins?.toDouble(),
            wordSpacing = normalized.wordSpacing?.toDouble(),
            letterSpacing = normalized.letterSpacing?.toDouble(),
            textAlign =
                when (normalized.textAlign) {
                    // AUTO sends no alignment preference, while LEFT maps to START, which follows
                    // the text's reading direction.
                    LayoutTextAlign.AUTO -> null
                    LayoutTextAlign.LEFT -> TextAlign.START
                    LayoutTextAlign.JUSTIFY -> TextAlign.JUSTIFY
                },
            hyphens = normalized.hyphenate,
            ligatures = normalized.ligatures,
            publisherStyles = normalized.publisherStyles,
        )
    }
}
