/*
 * Runs a GET to url with the default headers and returns the executed response, whose body
 * fetchFeed reads as text.
 */
package app.calibre.discovery

import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders

/** Apply an authorized GET for a feed request. */
suspend fun authorizedGetString(
    token: String?,
    client: OpdsClient,
    url: String
) = client.httpClient.prepareGet {
        url(url)
        addDefaultHeaders()
        // The Authorization header is set only when token is non-null.
        token?.let { header(HttpHeaders.Authorization, it) }
    }.execute()
