package app.reader

import org.readium.r2.navigator.epub.css.MutableFontFamilyDeclaration
import org.readium.r2.navigator.preferences.FontFamily

/**
 * Grouped font registration data
 */
data class FontRegistration(
    val family: FontFamily,
    val faces: List<FontFaceConfig>,
    val alternates: List<FontFamily>
) {
    /** Declares each face: its file, and its style and weight where given. */
    fun declareFaces(declaration: MutableFontFamilyDeclaration) = faces.forEach { face ->
        declaration.addFontFace {
            addSource(face.path)
            face.style?.let { setFontStyle(it) }
            face.weight?.let { setFontWeight(it) }
        }
    }
}
