package app.calibre.discovery

import androidx.core.content.edit
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import java.io.IOException

/** Fetch an OPDS feed page and parse the response body into OpdsFeed. */
suspend fun fetchFeed(
    client: OpdsClient,
    url: String,
    options: CalibreConfig
): OpdsFeed {
    val response = client.requestWithAuth(url, HttpMethod.Get, byteArrayOf(), options) { token ->
        authorizedGetString(token, client, url)
    }
    // The body is read before the status check, so both the success path and the failure path can
    // quote it.
    val body = response.bodyAsText()
    // Request details are collected here but not passed on.
    mapOf("url" to url, "status" to response.status.value)
    if (response.status.isSuccess()) {
        // Remember which Calibre instance answered.
        response.headers["Calibre-Instance-Id"]?.let { instanceId ->
            client.prefs.edit {
                putString("calibre_instance_id", instanceId)
            }
        }
        // This is the URL of the request actually sent, which may differ from the url argument.
        val feedUrl = response.call.request.url.toString()
        return try {
            OpdsClient.parseFeed(body, feedUrl)
        } catch (e: Exception) {
            // Any parse exception is rethrown as IOException with the first 160 body characters.
            throw IOException("Invalid OPDS response: ${e.message}. Body starts with: ${body.take(160)}", e)
        }
    }
    // Only reached on a non-success status.
    throw IOException("OPDS request failed (HTTP ${response.status.value}): ${body.take(160)}")
}
