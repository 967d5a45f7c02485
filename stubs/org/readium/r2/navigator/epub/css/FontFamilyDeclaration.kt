// Replacement for Readium's toolkit (not served by any registry), own code written from the app's
// calls: the font families and faces that the app declares to the EPUB navigator. Part of the
// stand-in for the page view (a renderer, not rebuilt): the declarations are kept in the
// navigator's configuration and no style sheet is made from them.
package org.readium.r2.navigator.epub.css

enum class FontStyle {
    NORMAL,
    ITALIC
}

enum class FontWeight {
    NORMAL,
    BOLD
}

/** The builder scope of EpubNavigatorFragment.Configuration.addFontFamilyDeclaration. */
class MutableFontFamilyDeclaration internal constructor(
    internal val fontFamily: String,
    internal val alternates: List<String>,
) {
    internal val fontFaces = mutableListOf<MutableFontFaceDeclaration>()

    fun addFontFace(builder: MutableFontFaceDeclaration.() -> Unit) {
        fontFaces += MutableFontFaceDeclaration(fontFamily).apply(builder)
    }
}

/** One face of a family: its font files (paths served from the app's assets), style and weight. */
class MutableFontFaceDeclaration internal constructor(internal val fontFamily: String) {
    internal val sources = mutableListOf<String>()
    internal var fontStyle: FontStyle? = null
    internal var fontWeight: FontWeight? = null

    fun addSource(path: String) {
        sources += path
    }

    fun setFontStyle(fontStyle: FontStyle) {
        this.fontStyle = fontStyle
    }

    fun setFontWeight(fontWeight: FontWeight) {
        this.fontWeight = fontWeight
    }
}
