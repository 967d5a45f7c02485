package app.calibre.discovery

import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod

/** Raw POST authenticated */
suspend fun postBytes(
    client: OpdsClient,
    url: String,
    body: ByteArray,
    options: CalibreConfig
): HttpResponse =
    client.requestWithAuth(url, HttpMethod.Post, body, options) { token ->
        postJpeg(token, client, url, body)
    }
