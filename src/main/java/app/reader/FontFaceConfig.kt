/*
 * Pairs a font path with optional Readium style and weight.
 */
package app.reader

import org.readium.r2.navigator.epub.css.FontStyle
import org.readium.r2.navigator.epub.css.FontWeight

data class FontFaceConfig(
    val path: String,
    val style: FontStyle?,
    val weight: FontWeight?,
)
