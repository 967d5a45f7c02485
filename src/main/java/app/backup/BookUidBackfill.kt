package app.backup

import android.net.Uri
import app.book.entity.BookEntity
import com.renvalor.reader.services.BookUidBackfillWorker
import java.io.File
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.toAbsoluteUrl

/**
 * Opens a book's EPUB (from its file path, or else its file URI) and derives an
 * identifier from the package metadata through the worker.
 */
class BookUidBackfill(
    private val book: BookEntity,
    private val worker: BookUidBackfillWorker,
) {
    /**
     * A non-blank file path takes precedence; if that file is missing, null is returned without
     * trying the stored URI.
     */
    suspend operator fun invoke(): String? {
        val asset: Asset =
            if (book.filePath.isNotBlank()) {
                val file = File(book.filePath)
                if (!file.exists()) return null
                worker.assetRetriever.retrieve(file).getOrNull() ?: return null
            } else {
                // No local file path: retrieve the asset from the stored file URI.
                val uriStr = book.fileUri
                if (uriStr.isNullOrBlank()) return null
                // A URI that cannot be made into an absolute URL gives null.
                val url = Uri.parse(uriStr).toAbsoluteUrl() ?: return null
                worker.assetRetriever.retrieve(url).getOrNull() ?: return null
            }

        val pub = worker.publicationOpener.open(asset, allowUserInteraction = false).getOrNull()
            ?: run {
                asset.close()
                return null
            }

        // The publication is closed even if the identifier lookup throws.
        return try {
            val metadata = pub.metadata
            worker.extractIdentifier(metadata.identifier, metadata.otherMetadata)
        } finally {
            pub.close()
        }
    }
}
