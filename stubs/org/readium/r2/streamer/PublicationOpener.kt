// Replacement for Readium's toolkit (not served by any registry): opens a publication asset with
// its parser.
package org.readium.r2.streamer

import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.streamer.parser.DefaultPublicationParser

class PublicationOpener(private val publicationParser: DefaultPublicationParser) {
    /** Fails with the parser's error for an asset that is no readable EPUB. */
    suspend fun open(asset: Asset, credentials: String? = null, allowUserInteraction: Boolean): Try<Publication, Exception> =
        publicationParser.parse(asset)
}
