/*
 * Opens a book's publication without user interaction and returns the identifier that
 * findIdentifier picks from its metadata, or null on any failure. The asset comes from the local
 * file when filePath is non-blank, otherwise from the stored URI. A missing file, a blank URI, a
 * URI that cannot become an absolute URL, or a failed retrieval or open each give null.
 */
package app.backup

import android.net.Uri
import app.book.entity.BookEntity
import java.io.File
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.toAbsoluteUrl

private suspend fun SyncSlotService.openPublicationIdentifier(book: BookEntity): String? {
    // Without a local file path, fall back to the stored URI.
    val asset: Asset = if (book.filePath.isBlank()) {
        val uri = book.fileUri
        if (uri == null || uri.isBlank()) {
            return null
        }

        val url = Uri.parse(uri).toAbsoluteUrl() ?: return null
        assetRetriever.value.retrieve(url).getOrNull() ?: return null
    } else {
        val file = File(book.filePath)
        if (!file.exists()) {
            return null
        }

        assetRetriever.value.retrieve(file).getOrNull() ?: return null
    }

    val publication = publicationOpener.value.open(asset, allowUserInteraction = false).getOrNull()
        ?: run {
            asset.close()
            return null
        }

    // The publication is closed even if findIdentifier throws.
    return try {
        val metadata = publication.metadata
        findIdentifier(
            identifier = metadata.identifier,
            otherMetadata = metadata.otherMetadata,
        )
    } finally {
        publication.close()
    }
}
