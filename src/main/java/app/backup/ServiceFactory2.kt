/*
 * Builds one Readium or platform object per instance, chosen by variant, taking its dependencies
 * from the SyncSlotService's held values.
 */
package app.backup

import android.provider.Settings
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser

// variant selects what is built: 0 asset retriever, 1 publication parser, 2 publication opener, else device id
internal class ServiceFactory2 (
    private val components: SyncSlotService,
    private val variant: Int,
) : () -> Any {
    /**
     * Any variant other than 0, 1 or 2 returns the Android device id, or "unknown_device" when the
     * setting returns null.
     */
    override fun invoke(): Any =
        when (variant) {
            0 -> {
                val contentResolver = components.context.contentResolver
                AssetRetriever(contentResolver, components.httpClient.value)
            }
            // The parser needs the asset retriever and the opener needs the parser, so the three
            // variants form a dependency chain.
            1 -> DefaultPublicationParser(
                components.context,
                components.httpClient.value,
                components.assetRetriever.value,
                null,
            )
            2 -> PublicationOpener(components.publicationParser.value)
            else -> Settings.Secure.getString(
                components.context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: "unknown_device"
        }
}
