/*
 * Sends one GET request for the stored URL through the service's shared HTTP client and returns
 * the response body as text.
 */
package app.backup

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

/** Fetches [url] with a GET request and returns the body as text. */
class PageFetcher(
    val clientHolder: BookLookupService,
    val url: String
) : suspend () -> String {
    override suspend fun invoke(): String {
        val call = HttpStatement(
            HttpRequestBuilder().apply {
                // The qualified label passes the fetcher's url, not a member of the request
                // builder.
                url(this@PageFetcher.url)
                method = HttpMethod.Get
            },
            clientHolder.httpClient
        ).execute().call
        val typeInfo = typeInfo<String>()
        // A null body fails this cast instead of yielding an empty string.
        return call.bodyNullable(typeInfo) as String
    }
}
