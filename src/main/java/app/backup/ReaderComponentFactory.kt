/*
 * Builds one of three Readium components chosen by kind: 0 gives an AssetRetriever, 1 a
 * DefaultPublicationParser, and any other value a PublicationOpener. Each one takes its
 * dependencies from the container's context and its httpClient, assetRetriever or
 * publicationParser values, and the result is returned as Any for the caller to cast.
 */
package app.backup

import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser

class ReaderComponentFactory(
    private val container: ReaderComponents,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> AssetRetriever(
                contentResolver = container.context.contentResolver,
                httpClient = container.httpClient.value
            )
            1 -> DefaultPublicationParser(
                context = container.context,
                httpClient = container.httpClient.value,
                assetRetriever = container.assetRetriever.value,
                pdfFactory = null
            )
            else -> PublicationOpener(
                publicationParser = container.publicationParser.value
            )
        }
    }
}
