// Replacement for Readium's toolkit (not served by any registry): a link to one resource of a
// publication, relative to its root.
package org.readium.r2.shared.publication

import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

data class Link(
    val href: Url,
    val mediaType: MediaType? = null,
    val title: String? = null,
    val children: List<Link> = emptyList(),
) {
    fun url(): Url = href
}
