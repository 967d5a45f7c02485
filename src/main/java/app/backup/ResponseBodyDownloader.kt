/*
 * Reads an HTTP response body into memory in 8 KB chunks, reports progress after each chunk, and
 * stores the full bytes in resultRef once the stream ends.
 */
package app.backup

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.utils.io.jvm.javaio.toInputStream
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

internal suspend fun HttpResponse.downloadBody(
    owner: SyncSlotService,
    resultRef: Ref.ObjectRef<ByteArray>,
    onProgress: ((Long, Long?) -> Unit)?,
) {
    // This is null when Content-Length is absent or not a number, so progress then has no total.
    val totalBytes = headers[HttpHeaders.ContentLength]?.toLongOrNull()
    bodyAsChannel()
        .toInputStream()
        .use { input ->
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            var bytesRead: Int
            var totalRead = 0L

            // A 20000-byte body read in full chunks reports 8192, 16384, then 20000.
            while (input.read(buffer).also { bytesRead = it } > 0) {
                output.write(buffer, 0, bytesRead)
                totalRead += bytesRead
                onProgress?.invoke(totalRead, totalBytes)
            }

            resultRef.element = output.toByteArray()
        }
}
