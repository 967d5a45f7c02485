// Replacement for Readium's toolkit (not served by any registry): reads an EPUB for real, from its
// zip: META-INF/container.xml, the package document (metadata, manifest, spine), and the EPUB 3
// navigation document or the EPUB 2 NCX for the table of contents.
package org.readium.r2.streamer.parser

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.IOException
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.readium.r2.shared.publication.Collection
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.LocalizedString
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.shared.util.tryCatching
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * Reads only EPUB, unlike Readium's parser, which also opens PDF (through its pdfFactory), comic
 * archives, audiobooks and Readium web publications. It unzips the whole asset into memory and
 * finds the package document through META-INF/container.xml. It takes the metadata, manifest and
 * spine from that document, and builds the table of contents from the EPUB 3 navigation document
 * or, failing that, the EPUB 2 NCX. It returns a finished Publication. The context, httpClient,
 * assetRetriever and pdfFactory it is given are never used.
 */
class DefaultPublicationParser(
    private val context: Context,
    private val httpClient: HttpClient,
    private val assetRetriever: AssetRetriever,
    private val pdfFactory: Any?,
) {
    /**
     * Any exception becomes the failure, whether from a bad zip, unparsable XML or a missing
     * container.xml or package document. Readium's parser instead returns a Publication.Builder on
     * success and reports failures with its own ParseError type.
     */
    suspend fun parse(asset: Asset): Try<Publication, Exception> = tryCatching { parseEpub(unzip(asset.readBytes())) }

    private fun unzip(bytes: ByteArray): Map<String, ByteArray> {
        val entries = LinkedHashMap<String, ByteArray>()
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (!entry.isDirectory) entries[entry.name] = zip.readBytes()
            }
        }
        return entries
    }

    private fun parseEpub(entries: Map<String, ByteArray>): Publication {
        val container = xml(entries["META-INF/container.xml"] ?: throw IOException("Not an EPUB: no META-INF/container.xml"))
        val opfPath = container.elements("rootfile").firstOrNull()?.getAttribute("full-path")
            ?: throw IOException("No package document in container.xml")
        val opf = xml(entries[opfPath] ?: throw IOException("Missing package document $opfPath"))
        val base = opfPath.substringBeforeLast('/', "")

        class Item(val id: String, val link: Link, val properties: List<String>)
        val items = opf.elements("item").map { item ->
            val href = resolve(base, item.getAttribute("href"))
            Item(item.getAttribute("id"), Link(Url(href), item.getAttribute("media-type").takeIf { it.isNotEmpty() }?.let(::MediaType)),
                item.getAttribute("properties").split(' ').filter { it.isNotEmpty() })
        }
        val byId = items.associateBy { it.id }
        val spine = opf.elements("spine").firstOrNull()
        val readingOrder = opf.elements("itemref").mapNotNull { byId[it.getAttribute("idref")]?.link }

        val metas = opf.elements("meta")
        val coverId = metas.firstOrNull { it.getAttribute("name") == "cover" }?.getAttribute("content")
        val cover = (items.firstOrNull { "cover-image" in it.properties } ?: byId[coverId])?.link

        val nav = items.firstOrNull { "nav" in it.properties }
        val ncx = spine?.getAttribute("toc")?.let { byId[it] }
        val toc = when {
            nav != null -> entries[nav.link.href.toString()]?.let { navToc(xml(it), nav.link.href.toString()) }
            ncx != null -> entries[ncx.link.href.toString()]?.let { ncxToc(xml(it), ncx.link.href.toString()) }
            else -> null
        }.orEmpty()
        val tocLinks = toc.flattenLinks()
        val titled = readingOrder.map { link -> link.copy(title = tocLinks.firstOrNull { it.href == link.href }?.title) }

        return Publication(metadata(opf), titled, toc, items.map { it.link }, entries, cover)
    }

    private fun metadata(opf: Document): Metadata {
        val uniqueId = opf.documentElement.getAttribute("unique-identifier")
        val identifiers = opf.dc("identifier")
        val primary = identifiers.firstOrNull { it.getAttribute("id") == uniqueId } ?: identifiers.firstOrNull()
        val refines = opf.elements("meta").filter { it.getAttribute("refines").isNotEmpty() }
            .groupBy { it.getAttribute("refines").removePrefix("#") }
        fun refined(id: String, property: String) =
            refines[id]?.firstOrNull { it.getAttribute("property") == property }?.textContent?.trim()

        val other = LinkedHashMap<String, Any>()
        for (meta in opf.elements("meta")) {
            val name = meta.getAttribute("name")
            val property = meta.getAttribute("property")
            when {
                name.isNotEmpty() && name != "cover" -> other[name] = meta.getAttribute("content")
                property.isNotEmpty() && meta.getAttribute("refines").isEmpty() && property != "belongs-to-collection" ->
                    other[property] = meta.textContent.trim()
            }
        }
        for (identifier in identifiers) {
            if (identifier === primary) continue
            // The scheme comes from opf:scheme, or from the URN (urn:isbn:... is an ISBN).
            val value = identifier.textContent.trim()
            val scheme = identifier.getAttributeNS(OPF, "scheme").ifEmpty { identifier.getAttribute("opf:scheme") }
                .ifEmpty { Regex("^urn:([a-zA-Z]+):").find(value)?.groupValues?.get(1).orEmpty() }
            val key = scheme.lowercase().ifEmpty { "identifier" }
            other[if (key in other) "$key:${other.size}" else key] = value
        }

        val collections = opf.elements("meta").filter { it.getAttribute("property") == "belongs-to-collection" }.map {
            val id = it.getAttribute("id")
            refined(id, "collection-type") to Collection(it.textContent.trim(), refined(id, "group-position")?.toDoubleOrNull())
        }
        val creators = opf.dc("creator").map {
            val role = it.getAttributeNS(OPF, "role").ifEmpty { refined(it.getAttribute("id"), "role").orEmpty() }
            role to Contributor(it.textContent.trim())
        }
        return Metadata(
            identifier = primary?.textContent?.trim(),
            localizedTitle = opf.dc("title").firstOrNull()?.textContent?.trim()?.let(::LocalizedString),
            authors = creators.filter { (role, _) -> role.isEmpty() || role == "aut" }.map { it.second },
            contributors = opf.dc("contributor").map { Contributor(it.textContent.trim()) } +
                creators.filter { (role, _) -> role.isNotEmpty() && role != "aut" }.map { it.second },
            publishers = opf.dc("publisher").map { Contributor(it.textContent.trim()) },
            published = opf.dc("date").firstOrNull()?.textContent?.trim()?.let(::parseDate),
            description = opf.dc("description").firstOrNull()?.textContent?.trim(),
            belongsToCollections = collections.filter { it.first != "series" }.map { it.second },
            belongsToSeries = collections.filter { it.first == "series" }.map { it.second },
            otherMetadata = other,
        )
    }

    /** The toc nav of an EPUB 3 navigation document: nested ol/li/a. */
    private fun navToc(doc: Document, path: String): List<Link> {
        val nav = doc.elements("nav").firstOrNull { it.getAttributeNS(OPS, "type") == "toc" || it.getAttribute("epub:type") == "toc" }
            ?: doc.elements("nav").firstOrNull() ?: return emptyList()
        fun items(ol: Element?): List<Link> = ol?.childElements("li")?.mapNotNull { li ->
            val anchor = li.childElements("a").firstOrNull() ?: li.childElements("span").firstOrNull() ?: return@mapNotNull null
            Link(Url(resolve(path.substringBeforeLast('/', ""), anchor.getAttribute("href"))), title = anchor.textContent.trim(),
                children = items(li.childElements("ol").firstOrNull()))
        }.orEmpty()
        return items(nav.childElements("ol").firstOrNull())
    }

    /** The navMap of an EPUB 2 NCX: nested navPoints. */
    private fun ncxToc(doc: Document, path: String): List<Link> {
        fun points(parent: Element?): List<Link> = parent?.childElements("navPoint")?.map { point ->
            val label = point.childElements("navLabel").firstOrNull()?.textContent?.trim()
            val src = point.childElements("content").firstOrNull()?.getAttribute("src").orEmpty()
            Link(Url(resolve(path.substringBeforeLast('/', ""), src)), title = label, children = points(point))
        }.orEmpty()
        return points(doc.elements("navMap").firstOrNull())
    }

    private fun List<Link>.flattenLinks(): List<Link> = flatMap { listOf(it.copy(href = Url(it.href.toString().substringBefore('#')))) + it.children.flattenLinks() }

    private fun xml(bytes: ByteArray): Document =
        DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(ByteArrayInputStream(bytes))

    private fun Document.elements(localName: String): List<Element> {
        val nodes = getElementsByTagNameNS("*", localName)
        return List(nodes.length) { nodes.item(it) as Element }
    }

    private fun Document.dc(localName: String): List<Element> {
        val nodes = getElementsByTagNameNS(DC, localName)
        return List(nodes.length) { nodes.item(it) as Element }
    }

    private fun Element.childElements(localName: String): List<Element> {
        val children = childNodes
        return List(children.length) { children.item(it) }.filterIsInstance<Element>().filter { (it.localName ?: it.tagName) == localName }
    }

    /** href relative to the folder base, as a path from the zip's root; ../ and ./ resolved. */
    private fun resolve(base: String, href: String): String {
        val fragment = href.substringAfter('#', "").let { if (it.isEmpty()) "" else "#$it" }
        val parts = ArrayDeque<String>()
        for (part in (if (base.isEmpty()) "" else "$base/").plus(java.net.URLDecoder.decode(href.substringBefore('#'), "UTF-8")).split('/')) {
            when (part) {
                "", "." -> {}
                ".." -> parts.removeLastOrNull()
                else -> parts.addLast(part)
            }
        }
        return parts.joinToString("/") + fragment
    }

    /** A date of the form 2001, 2001-05 or 2001-05-12 (a time after it is dropped). */
    private fun parseDate(text: String) = runCatching {
        val date = text.take(10).split('-')
        LocalDate.of(date[0].toInt(), date.getOrNull(1)?.toInt() ?: 1, date.getOrNull(2)?.toInt() ?: 1).atStartOfDay().toInstant(ZoneOffset.UTC)
    }.getOrNull()

    private companion object {
        const val DC = "http://purl.org/dc/elements/1.1/"
        const val OPF = "http://www.idpf.org/2007/opf"
        const val OPS = "http://www.idpf.org/2007/ops"
    }
}
