/*
 * Does the same GET-and-read-as-text work as PageFetcher, written as one chained call on the
 * service's HTTP client.
 */
package app.backup

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

class PageFetcherAlt(
    val clientHolder: BookLookupService,
    val url: String
) : suspend () -> String {
    override suspend fun invoke(): String {
        val client = clientHolder.httpClient
        return HttpStatement(
            HttpRequestBuilder().apply {
                // The qualified label selects this fetcher's url rather than a member of the
                // request builder.
                url(this@PageFetcherAlt.url)
                method = HttpMethod.Get
            },
            client
        ).execute().call.bodyNullable(typeInfo<String>()) as String
    }
}
