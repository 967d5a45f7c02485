/*
 * Sends a JSON string as a POST through OpdsClient.requestWithAuth, which supplies an optional
 * Authorization value to the lambda. The lambda then builds and executes the request.
 */
package app.calibre.discovery

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

internal suspend fun OpdsClient.postText(
    url: String,
    body: String,
    cfg: CalibreConfig,
): HttpResponse = requestWithAuth(url, HttpMethod.Post, body.toByteArray(Charsets.UTF_8), cfg) { auth ->
    val builder = HttpRequestBuilder().apply {
        this.url(url)
        addDefaultHeaders()
        header(HttpHeaders.ContentType, "application/json")
        // A null auth value sends no Authorization header.
        auth?.let { header(HttpHeaders.Authorization, it) }
        setBody(body)
        method = HttpMethod.Post
    }
    HttpStatement(builder, httpClient).execute()
}
