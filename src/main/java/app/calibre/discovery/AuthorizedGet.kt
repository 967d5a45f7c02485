/*
 * Runs a GET to url with the default headers and returns the executed response.
 */
package app.calibre.discovery

import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders

/** Apply authorized GET */
suspend fun authorizedGet(token: String?, client: OpdsClient, url: String) =
    client.httpClient.prepareGet {
        url(url)
        addDefaultHeaders()
        // A null token sends no Authorization header; otherwise the token is sent unchanged.
        token?.let { header(HttpHeaders.Authorization, it) }
    }.execute()
