/*
 * Sends body to url as a POST with the default headers and returns the executed response.
 * postBytes calls this through requestWithAuth.
 */
package app.calibre.discovery

import io.ktor.client.request.header
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

/** Apply authorized POST of JPEG bytes */
suspend fun postJpeg(
    token: String?,
    client: OpdsClient,
    url: String,
    body: ByteArray
) = client.httpClient.prepareRequest {
        url(url)
        method = HttpMethod.Post
        addDefaultHeaders()
        // The content type is always image/jpeg, whatever bytes body holds.
        header(HttpHeaders.ContentType, "image/jpeg")
        token?.let { header(HttpHeaders.Authorization, it) }
        setBody(body)
    }.execute()
