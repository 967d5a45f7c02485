/*
 * Opens an EPUB from a local path and gathers the metadata used to consolidate books: identifiers,
 * publisher, collection and Calibre-style series fields, table-of-contents titles, spine file
 * names and front-matter snippets. readConsolidationMeta retrieves the asset and opens the
 * publication through lazily built reader components. It then passes the publication to
 * buildConsolidationMeta, which reads the metadata fields and calls collectFrontMatter to scan the
 * first spine items with a fixed list of regexes. The publication is closed in a finally block
 * once building ends. A missing file, or a failure to retrieve or open it, yields null rather than
 * an exception.
 */
package app.backup

import android.content.Context
import com.renvalor.reader.services.EpubConsolidationMeta
import com.renvalor.reader.services.FrontMatterHit
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.getOrElse
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser

/**
 * Reads EPUB metadata used for consolidation: identifiers, publisher, series hints,
 * table-of-contents titles, spine hrefs and front-matter snippets.
 */
@Suppress("MemberVisibilityCanBePrivate")
class EpubMetadataExtractor(private val context: Context) {

    /**
     * Each of these four components is created on first access, and each later one uses those
     * above it. A blank path or a missing file returns before any of them is touched.
     */
    private val httpClient       by lazy { DefaultHttpClient() }
    private val assetRetriever   by lazy { AssetRetriever(context.contentResolver, httpClient) }
    private val publicationParser by lazy { DefaultPublicationParser(context, httpClient, assetRetriever, null) }
    private val publicationOpener by lazy { PublicationOpener(publicationParser) }

    suspend fun readConsolidationMeta(filePath: String): EpubConsolidationMeta? {
        if (filePath.isBlank()) return null
        val file = File(filePath)
        if (!file.exists()) return null
        val asset = assetRetriever.retrieve(file).getOrElse { return null }
        // If opening fails, the asset is closed here, because no publication exists whose close
        // would run in the finally below.
        val pub = publicationOpener.open(asset, allowUserInteraction = false).getOrElse { asset.close(); return null }
        return try { buildConsolidationMeta(pub) } finally { pub.close() }
    }

    private suspend fun buildConsolidationMeta(pub: Publication): EpubConsolidationMeta {
        val meta = pub.metadata

        // ── Structured identifiers ─────────────────────────────────────────────
        // Collect primary ID + any otherMetadata entries whose key contains
        // isbn, asin or uuid.
        val identifiers = buildList {
            // The primary identifier gets the prefix "ID:", and other entries keep their own key
            // as the prefix. For example, key "dc:isbn" with value "123" gives "dc:isbn:123". Only
            // the first five identifiers reach the result.
            meta.identifier?.let { add("ID:$it") }
            meta.otherMetadata.forEach { (k, v) ->
                val kl = k.lowercase()
                // This is a substring test on the lowercased key, so keys such as "Calibre:ISBN"
                // or "uuid_id" both qualify.
                if (kl.contains("isbn") || kl.contains("asin") || kl.contains("uuid")) {
                    v.asNonBlankString()?.let { add("$k:$it") }
                }
            }
        }

        // ── Publisher ──────────────────────────────────────────────────────────
        val publisher = meta.publishers.firstOrNull()?.name

        // ── Calibre series / list membership ───────────────────────────────────
        // First collection name, falling back to the first series name.
        val collection = meta.belongsToCollections.firstOrNull()?.name
            ?: meta.belongsToSeries.firstOrNull()?.name

        var calibreSeries:      String? = null
        var calibreSeriesIndex: Float?  = null
        meta.otherMetadata.forEach { (k, v) ->
            val kl = k.lowercase()
            // Any key ending in ":series" matches, so when several keys match, the last one
            // iterated sets the value. A later blank value sets it back to null.
            if (kl == "calibre:series" || kl.endsWith(":series")) calibreSeries = v.asNonBlankString()
            if (kl == "calibre:series_index" || kl.endsWith(":series_index"))
                // An index that does not parse as a number, such as "two", gives null, while "2.5"
                // gives 2.5f.
                calibreSeriesIndex = v.asNonBlankString()?.toFloatOrNull()
        }

        // ── TOC descriptor + spine hrefs ───────────────────────────────────────
        val tocTitles = pub.tableOfContents.take(30).mapNotNull { it.title?.trim()?.take(100) }.filter { it.isNotBlank() }
        // Only the part after the last slash is kept, so "OEBPS/text/ch01.xhtml" becomes
        // "ch01.xhtml". At most 30 reading-order items are used.
        val spineHrefs = pub.readingOrder.take(30).map { it.href.toString().substringAfterLast('/') }

        // ── Front-matter detection ─────────────────────────────────────────────
        // Scan first 3 spine items for series/book-order mentions.
        val frontMatterHits = collectFrontMatter(pub)

        return EpubConsolidationMeta(
            title                  = meta.title,
            author                 = meta.authors.firstOrNull()?.name,
            identifiers            = identifiers.take(5),
            publisher              = publisher,
            epub3Collection        = collection,
            calibreSeries          = calibreSeries,
            calibreSeriesIndex     = calibreSeriesIndex,
            tocTitles              = tocTitles,
            spinePaths             = spineHrefs,
            frontMatterHits        = frontMatterHits,
        )
    }

    /** Patterns for identifying series / book-order strings in front matter. */
    private val frontMatterPatterns = listOf(
        // "book two of", "volume three in", "part four of"
        Regex("""(?i)\b(book|volume|vol\.?|part)\s+(\d+|one|two|three|four|five|six|seven|eight|nine|ten|i{1,4}|v?i{0,3}|x)\s+(of|in)\b.{0,80}"""),
        // "first book in", "second volume of"
        Regex("""(?i)\b(first|second|third|fourth|fifth|sixth|seventh|eighth|ninth|tenth)\s+(book|volume|novel)\s+(in|of)\b.{0,80}"""),
        // "a … novel"
        Regex("""(?i)\ba[n]?\s+(.{3,40})\s+novel\b"""),
        // "the … series/saga/cycle/trilogy/chronicles"
        Regex("""(?i)\b(the\s+)?(.{3,40})\s+(series|saga|cycle|trilogy|chronicles)\b"""),
        // "#N" or "BOOK N"
        Regex("""(?i)(?:^|\s)(book|#)\s*(\d+(?:\.\d+)?)\b"""),
        // ISBN
        Regex("""(?i)isbn[:\s]*(\d[\d\-xX ]{9,17})"""),
        // "also available in …" / "also by …"
        Regex("""(?i)also\s+(?:available\s+)?(?:in|by)[:\s].{0,100}"""),
    )

    /**
     * Scans at most the first three reading-order items. The limits are 10 hits and about 3000
     * snippet characters, both checked before each match is added. Because of this, the last
     * snippet can push the character total past 3000 by up to 150.
     */
    private suspend fun collectFrontMatter(pub: Publication): List<FrontMatterHit> {
        val hits = mutableListOf<FrontMatterHit>()
        var totalChars = 0
        for (link in pub.readingOrder.take(3)) {
            if (hits.size >= 10) break
            // A spine item that fails to read or parse is skipped.
            try {
                val res   = pub.get(link) ?: continue
                val bytes = try { res.read().getOrNull() } finally { res.close() } ?: continue
                // Read as UTF-8; tags and entities become spaces and runs of whitespace collapse,
                // so "<p>Book&nbsp;Two</p>" turns into " Book Two ".
                val text  = bytes.toString(Charsets.UTF_8)
                    .replace(Regex("<[^>]+>"), " ")
                    .replace(Regex("&[^;]+;"), " ")
                    .replace(Regex("\\s+"), " ")
                val href = link.href.toString().substringAfterLast('/')

                frontMatterPatterns.forEach { rx ->
                    if (hits.size >= 10 || totalChars >= 3000) return@forEach
                    // Each pattern searches at most the first 10,000 characters of the trimmed
                    // text.
                    rx.findAll(text.trim().take(10_000)).forEach { m ->
                        if (hits.size >= 10 || totalChars >= 3000) return@forEach
                        val snippet = m.value.trim().take(150)
                        // Snippets of five characters or fewer are dropped, as are snippets whose
                        // text exactly matches a hit already collected from any item.
                        if (snippet.length > 5 && hits.none { it.text == snippet }) {
                            hits.add(FrontMatterHit(snippet, href))
                            totalChars += snippet.length
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the coroutine stops, rather than the item being
                // skipped like a read or parse failure.
                throw e
            } catch (e: Exception) {
                continue
            }
        }
        return hits
    }

    /**
     * Reduces a metadata value of unknown shape to a string. A list yields its first element. A
     * map yields its "value" entry, or else its first value. Anything else yields toString. A
     * blank result becomes null, so listOf("  ", "x") gives null because only the first element is
     * considered.
     */
    private fun Any?.asNonBlankString(): String? {
        val s = when (this) {
            null               -> null
            is String          -> this
            is List<*>         -> this.firstOrNull()?.toString()
            is Map<*, *>       -> (this["value"] ?: this.values.firstOrNull())?.toString()
            else               -> toString()
        }
        return s?.takeIf { it.isNotBlank() }
    }

}
