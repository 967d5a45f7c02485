/*
 * Builds a Readium import object picked by kind: 0 gives an AssetRetriever, 1 a
 * DefaultPublicationParser, and any other value a PublicationOpener, each cast from lazy values
 * held by BookImportService.
 */
package app.importer

import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser

class ServiceFactory(
    val services: BookImportService,
    val kind: Int
) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> AssetRetriever(services.context.contentResolver, services.lazyService.value as DefaultHttpClient)
            // Reads both the HTTP client and asset retriever lazies, so building a parser first
            // forces those values.
            1 -> DefaultPublicationParser(
                services.context,
                services.lazyService.value as DefaultHttpClient,
                services.assetRetriever.value as AssetRetriever,
                null
            )
            else -> PublicationOpener(services.fallbackAssetRetriever.value as DefaultPublicationParser)
        }
    }
}
