// Replacement for Readium's toolkit (not served by any registry): finds the publication file
// behind a file or a content URL and reads its bytes.
package org.readium.r2.shared.util.asset

import android.content.ContentResolver
import android.net.Uri
import java.io.File
import java.io.IOException
import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.shared.util.tryCatching

/** A publication file: its media type and a way to read its bytes. */
class Asset(val mediaType: MediaType, private val source: () -> ByteArray) {
    fun readBytes(): ByteArray = source()

    fun close() {}
}

class AssetRetriever(private val contentResolver: ContentResolver, private val httpClient: HttpClient) {
    suspend fun retrieve(file: File): Try<Asset, Exception> =
        if (file.isFile) Try.success(Asset(MediaType.EPUB) { file.readBytes() })
        else Try.failure(IOException("No file at $file"))

    suspend fun retrieve(url: AbsoluteUrl): Try<Asset, Exception> = when (url.scheme) {
        "file" -> retrieve(url.toFile()!!)
        "content" -> tryCatching {
            // Read now, so a URL that can't be read fails here.
            val bytes = contentResolver.openInputStream(Uri.parse(url.toString()))?.use { it.readBytes() }
                ?: throw IOException("Cannot open $url")
            Asset(MediaType.EPUB) { bytes }
        }
        else -> Try.failure(IOException("Unsupported URL $url"))
    }
}
