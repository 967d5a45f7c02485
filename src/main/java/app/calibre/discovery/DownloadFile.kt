/*
 * Downloads url into destination through requestWithAuth, which is given authorizedGet as the way
 * to send the request with a token. A success status streams the body into the file and reports
 * progress to listener. Any other status throws an IOException.
 */
package app.calibre.discovery

import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.IOException

/** Internal download helper. */
suspend fun downloadFile(
    client: OpdsClient,
    url: String,
    options: CalibreConfig,
    progress: CoroutineScope,
    destination: File,
    listener: (Long, Long?) -> Unit
) {
    val response = client.requestWithAuth(url, HttpMethod.Get, byteArrayOf(), options) { token ->
        authorizedGet(token, client, url)
    }
    if (response.status.isSuccess()) {
        // A missing or non-numeric Content-Length gives null, so the copy runs without a known
        // total.
        val expectedSize = response.headers[HttpHeaders.ContentLength]?.toLongOrNull()
        app.auth.copyStreamToFile(response.bodyAsChannel().toInputStream(), destination, expectedSize, listener)
    } else {
        // If the error body can't be read, an empty string is used so the status code is still
        // reported.
        val errorBody = runCatching { response.bodyAsText() }.getOrDefault("")
        throw IOException("Download request failed (HTTP ${response.status.value}): ${errorBody.take(160)}")
    }
}
