// Replacement for Readium's toolkit (not served by any registry): media types.
package org.readium.r2.shared.util.mediatype

data class MediaType(val string: String) {
    override fun toString(): String = string

    companion object {
        val EPUB = MediaType("application/epub+zip")
        val XHTML = MediaType("application/xhtml+xml")
        val HTML = MediaType("text/html")
        val NCX = MediaType("application/x-dtbncx+xml")
    }
}
