/*
 * Builds one of three reader services chosen by kind: 0 gives an AssetRetriever, 1 a
 * DefaultPublicationParser without PDF support, and any other value a PublicationOpener.
 */
package app.backup

import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser

class ReaderServiceFactory2(private val deps: CharacterScanner, private val kind: Int) : (() -> Any) {
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                val d = deps
                AssetRetriever(
                    contentResolver = d.context.contentResolver,
                    httpClient = d.stopWordSet.value,
                )
            }
            1 -> {
                val d = deps
                // The parser and the opener take their dependencies from other values on deps, so
                // those values must be an AssetRetriever and a publication parser respectively.
                DefaultPublicationParser(
                    context = d.context,
                    httpClient = d.stopWordSet.value,
                    assetRetriever = d.wordTokenizer.value,
                    pdfFactory = null
                )
            }
            else -> PublicationOpener(
                publicationParser = deps.tokenTokenizer.value
            )
        }
    }
}
