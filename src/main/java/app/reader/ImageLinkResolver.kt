package app.reader

import android.util.Log
import java.net.URI
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Url

/**
 * Maps an image src from chapter markup to a publication Link. It returns null for data URIs,
 * external URLs and sources it cannot match.
 */
object ImageLinkResolver {

    /**
     * Resolve an image src attribute value to a Readium Link.
     *
     * @param src      The raw src attribute value (may be relative, absolute, or data URI)
     * @param baseHref The href of the currently-displayed chapter / resource
     * @param publication The Readium Publication containing all resources
     * @return A Readium Link that can be passed to publication.get(), or null if unresolvable
     */
    fun resolveImageLink(
        src: String,
        baseHref: String,
        publication: Publication
    ): Link? {
        Log.d("ImageLinkResolver", "Resolving src=$src baseHref=$baseHref")

        // 1. Skip data URIs and external http/https URLs
        if (src.startsWith("data:") || src.startsWith("http://") || src.startsWith("https://")) {
            Log.d("ImageLinkResolver", "Skipping data/external URL")
            return null
        }

        // 2. Strip fragment (#foo) and query string (?bar) from src
        val cleanSrc = src
            .substringBefore("#", src)
            .substringBefore("?")
        Log.d("ImageLinkResolver", "Normalized src: $cleanSrc")

        // 3. Resolve src relative to the chapter base href
        val href = if (cleanSrc.startsWith("/")) {
            // Absolute path from root of publication
            cleanSrc.removePrefix("/")
        } else {
            // Relative path — resolve like a browser would with base + relative
            // java.net.URI handles ../ and ./ correctly
            val baseUri = try {
                // The URI constructor throws on characters such as unescaped spaces, which sends
                // resolution to the manual join below.
                URI(baseHref)
            } catch (_: Exception) {
                null
            }

            if (baseUri != null) {
                val resolved = try {
                    // Resolving removes dot segments. For example, base "OEBPS/text/ch1.xhtml"
                    // with src "../img/a.png" gives "OEBPS/img/a.png".
                    baseUri.resolve(cleanSrc).toString()
                } catch (_: Exception) {
                    // Fallback: manual path resolution
                    val baseDir = baseHref.substringBeforeLast("/", "")
                    if (baseDir.isEmpty()) cleanSrc else "$baseDir/$cleanSrc"
                }
                // Only the URI-resolved branch is normalized. The manual join keeps its slashes
                // and any "../" as they are.
                normalizeHref(resolved.removePrefix("/"))
            } else {
                // Fallback: manual path resolution
                val baseDir = baseHref.substringBeforeLast("/", "")
                if (baseDir.isEmpty()) cleanSrc else "$baseDir/$cleanSrc"
            }
        }
        Log.d("ImageLinkResolver", "Resolved href: $href")

        // 4. Convert to Readium Url and look up in publication
        val url = try {
            Url(href)
        } catch (e: Exception) {
            Log.w("ImageLinkResolver", "Failed to create Url from $href: ${e.message}")
            null
        }

        // When the Url cannot be built, the direct lookup is skipped and only the scan below runs.
        val readiumLink = url?.let {
            publication.linkWithHref(it).also { link ->
                Log.d("ImageLinkResolver", "linkWithHref result: ${link?.href}")
            }
        }

        if (readiumLink != null) {
            Log.d("ImageLinkResolver", "Found link via linkWithHref: ${readiumLink.href}")
            return readiumLink
        }

        // 5. Fallback: iterate resources and readingOrder looking for a matching href
        Log.d("ImageLinkResolver", "Trying fallback matching...")
        // Resources are scanned before readingOrder. The suffix checks compare against cleanSrc, which is
        // not resolved, so the first entry ending with it is returned.
        for (link in publication.resources + publication.readingOrder) {
            val linkHref = link.href.toString()
            if (linkHref == href ||
                linkHref.endsWith("/$cleanSrc") ||
                linkHref == cleanSrc ||
                normalizeHref(linkHref) == normalizeHref(href)) {
                Log.d("ImageLinkResolver", "Found fallback match: $linkHref")
                return link
            }
        }

        Log.w("ImageLinkResolver", "No match found. Tried: $href")
        return null
    }

    /**
     * Normalize a resolved href by removing leading and trailing "/" and
     * collapsing "//" into "/".
     */
    private fun normalizeHref(href: String): String {
        // "/a//b/" becomes "a/b". The replace makes a single pass, so "a///b" becomes "a//b".
        return href
            .trim('/')
            .replace("//", "/")
    }
}
