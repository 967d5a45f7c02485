package app.backup

import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser

/**
 * Builds one of the owner's lazily created reader components, selected by [kind].
 */
class ReaderServiceFactory(
    private val kind: Int,
    private val owner: ChapterIndexService,
) : () -> Any {
    // 0 = assetRetriever, 1 = publicationParser, otherwise publicationOpener
    override fun invoke(): Any =
        when (kind) {
            // Kind 0 reads the owner's cacheLazy, kind 1 also forces assetRetrieverLazy, and any
            // other kind forces helperLazy.
            0 -> { AssetRetriever(owner.context.contentResolver, owner.cacheLazy.value) }
            1 ->
                DefaultPublicationParser(owner.context, owner.cacheLazy.value, owner.assetRetrieverLazy.value, null)
            else ->
                PublicationOpener(owner.helperLazy.value)
        }
}
