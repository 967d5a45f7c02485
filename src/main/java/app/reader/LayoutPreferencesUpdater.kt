/*
 * Returns a copy of layout preferences with one field replaced by a fixed value. An integer kind
 * code, matched against the private constants below, picks which field is replaced.
 */
package app.reader

import com.renvalor.reader.domain.model.LayoutPreferences

internal class LayoutPreferencesUpdater(
    private val value: Float,
    private val kind: Int,
) : (LayoutPreferences) -> LayoutPreferences {

    /**
     * Codes 0 to 6 map to named fields. Any other code sets lineHeight.
     */
    override fun invoke(preferences: LayoutPreferences): LayoutPreferences = when (kind) {
        // AllMargins writes the value into three margin fields at once.
        AllMargins -> preferences.copy(
            verticalMargins = value, topMargin = value, bottomMargin = value,
        )
        TopMargin -> preferences.copy(topMargin = value)
        PageMargins -> preferences.copy(pageMargins = value)
        BottomMargin -> preferences.copy(bottomMargin = value)
        ParagraphSpacing -> preferences.copy(paragraphSpacing = value)
        WordSpacing -> preferences.copy(wordSpacing = value)
        LetterSpacing -> preferences.copy(letterSpacing = value)
        else -> preferences.copy(lineHeight = value)
    }

    private companion object {
        const val TopMargin = 0
        const val AllMargins = 1
        const val PageMargins = 2
        const val WordSpacing = 3
        const val ParagraphSpacing = 4
        const val LetterSpacing = 5
        const val BottomMargin = 6
    }
}
