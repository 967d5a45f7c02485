package app.library

import android.net.Uri
import android.util.Log
import app.lookup.BookMatch
import app.lookup.LookupResult
import app.backup.LookupStatus
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import org.readium.r2.shared.util.toAbsoluteUrl

/**
 * Relinks a book's metadata. It first tries to read the metadata from the book's publication
 * (its URI, or else its existing file) and applies it on success. Otherwise the book is marked
 * for a pending lookup while the library is inactive, or looked up from its stored details.
 * The book id stays in relinkingIds while this runs.
 */
private suspend fun LibraryViewModel.relinkMetadataContinuation(bookId: Long) {
    val metadataMatcher = this.metadataMatcher
    val bookRepository = this.bookRepository
    val _relinkingIds = this.relinkingIds
    val currentBook = bookRepository.getBook(bookId)
    if (currentBook == null) {
        return
    }
    val filePath = currentBook.filePath
    val fileUri = currentBook.fileUri

    // The id is added only once the book is found, and the finally below removes it on every exit,
    // including the early returns and any thrown exception.
    _relinkingIds.update { it + bookId }
    try {
        var epubSeries: BookMatch? = null
        val isFileUriInvalid = fileUri.isNullOrBlank()
        val isFilePathInvalid = filePath.isBlank()

        // Any failure while reading the publication is logged and swallowed, so an unreadable file
        // falls through to the lookup path instead of ending the relink.
        try {
            // The URI wins whenever it is non-blank; the file path is tried only when the URI is
            // null or blank, not when the URI fails to resolve.
            val asset = if (!isFileUriInvalid) {
                val url = Uri.parse(fileUri).toAbsoluteUrl()
                if (url != null) assetRetriever.retrieve(url).getOrNull() else null
            } else if (!isFilePathInvalid) {
                val file = filePath.takeIf { it.isNotBlank() }?.let { File(it) }
                if (file != null && file.exists()) {
                    assetRetriever.retrieve(file).getOrNull()
                } else null
            } else null
            if (asset != null) {
                publicationOpener.open(asset, allowUserInteraction = false).getOrNull()?.let { pub ->
                    try {
                        epubSeries = metadataMatcher.matchMetadata(pub.metadata)
                    } finally {
                        pub.close()
                    }
                } ?: asset.close()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("LibraryVM", "Failed to extract EPUB metadata on relink: ${e.message}")
        }

        val series = epubSeries
        if (series != null) {
            applyGenerateResponse(currentBook, LookupResult(series, LookupStatus.SUCCESS))
            return
        }

        // While the library is inactive no search is made; the book is only flagged for a later
        // lookup.
        if (!isLibraryActive()) {
            bookRepository.setPendingSeriesLookup(currentBook.bookId, true)
            return
        }
        val lookupResult = metadataMatcher.searchBook(currentBook.title, currentBook.author, currentBook.isbn)
        applyGenerateResponse(currentBook, lookupResult)
    } finally {
        _relinkingIds.update { it - bookId }
    }
}
