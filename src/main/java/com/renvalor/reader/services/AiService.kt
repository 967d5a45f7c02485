package com.renvalor.reader.services

import app.backup.AIResult
import app.backup.SessionUpdate
import com.renvalor.reader.BuildConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import com.renvalor.reader.domain.model.Book
import app.backup.sha256Hex
import kotlinx.serialization.KSerializer
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.time.Instant
import kotlinx.serialization.json.Json

/**
 * The client of the backend's AI edge function: each request names its action (recall, explain,
 * who-is), and the answer carries the user's Pro status as the backend verified it.
 */
class AiService(
    private val supabase: SupabaseClient,
    private val httpClient: HttpClient,
    private val json: Json,
) {
    /**
     * The answer to [request], with the Pro status that came with it. A failed connection throws an
     * IOException; an error answer throws IllegalStateException.
     */
    suspend fun callEdgeFunction(request: EdgeFunctionRequest): AIResult {
        val response = post("${BuildConfig.SUPABASE_URL}/functions/v1/$FUNCTION", json.encodeToString(EdgeFunctionRequest.serializer(), request))
        val text = response.bodyAsText()
        check(response.status.isSuccess()) { "AI request failed: ${response.status.value} $text" }
        val answer = json.decodeFromString(EdgeFunctionResponse.serializer(), text)
        answer.error?.let { throw IllegalStateException(it) }
        val entitlement = answer.entitlement?.let {
            SessionUpdate(runCatching { Instant.parse(it.verifiedAt).toEpochMilli() }.getOrDefault(System.currentTimeMillis()), it.isPro)
        }
        return AIResult(answer.result.orEmpty(), answer.title, answer.contextNote, answer.requestId, entitlement)
    }

    /** Posts [body] to an edge function at [url], as the signed-in user, and decodes its answer, whatever its status. */
    suspend fun <B, R> postAndDecode(url: String, body: B, bodySerializer: KSerializer<B>, responseSerializer: KSerializer<R>): R =
        json.decodeFromString(responseSerializer, post(url, json.encodeToString(bodySerializer, body)).bodyAsText())

    private suspend fun post(url: String, body: String): HttpResponse = httpClient.post(url) {
        header(HttpHeaders.Authorization, "Bearer ${supabase.auth.currentAccessTokenOrNull() ?: BuildConfig.SUPABASE_ANON_KEY}")
        header("apikey", BuildConfig.SUPABASE_ANON_KEY)
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    /** The key that Deep Recall knows [book] by: a SHA-256 of its identity, so no title leaves the device. */
    fun hashKey(book: Book): String = (book.bookUid ?: book.importKey ?: "${book.title}|${book.author}").toByteArray().sha256Hex()

    /** The recap of one reading session. */
    suspend fun requestRecall(
        sessionText: String,
        bookTitle: String,
        bookAuthor: String,
        cfiStart: String? = null,
        cfiEnd: String? = null,
        previousRecap: String? = null,
        verbosity: String? = "auto",
    ): AIResult {
        return callEdgeFunction(
            EdgeFunctionRequest(
                action = "recall", text = sessionText, title = bookTitle, author = bookAuthor,
                cfiStart = cfiStart, cfiEnd = cfiEnd, previousRecap = previousRecap, verbosity = verbosity,
            )
        )
    }

    private companion object {
        const val FUNCTION = "ai"
    }
}
