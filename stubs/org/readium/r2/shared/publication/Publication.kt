// Replacement for Readium's toolkit (not served by any registry): an opened EPUB, its metadata,
// reading order and table of contents, and its resources read from the zip.
package org.readium.r2.shared.publication

import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.shared.util.resource.Resource

class Publication(
    val metadata: Metadata,
    val readingOrder: List<Link>,
    val tableOfContents: List<Link>,
    val resources: List<Link>,
    /** The zip's entries by path, which is also each link's href. */
    private val entries: Map<String, ByteArray>,
    internal val coverLink: Link?,
) {
    fun get(link: Link): Resource? = get(link.href)

    /** The resource at href; a fragment (#...) is ignored. */
    fun get(href: Url): Resource? {
        val bytes = entries[href.toString().substringBefore('#')] ?: return null
        return object : Resource {
            override suspend fun read(): Try<ByteArray, ReadError> = Try.success(bytes)
        }
    }

    fun linkWithHref(href: Url): Link? {
        val path = href.toString().substringBefore('#')
        return (readingOrder + resources).firstOrNull { it.href.toString() == path }
    }

    /** The start of the resource that link points to (at its anchor, if it has one); null outside the reading order. */
    fun locatorFromLink(link: Link): Locator? {
        val target = linkWithHref(link.href) ?: return null
        val fragment = link.href.toString().substringAfter('#', "")
        return Locator(
            target.href, target.mediaType ?: MediaType.XHTML, link.title,
            Locator.Locations(fragments = listOfNotNull(fragment.ifEmpty { null }), progression = 0.0),
        )
    }

    fun close() {}
}
