// Replacement for Open Library's book API (a public service that can't be had here), own code
// written from BookLookupService's calls: search.json (by isbn, or by title and author),
// books/<edition>.json and <work>.json, answered from a small catalog file, on this machine only
// (http://localhost:54322, the address that BuildConfig.OPEN_LIBRARY_URL names by default).
package openlibrary

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The catalog is a JSON object: "docs" (search documents, each with an "isbn" list beside the
 * fields that search.json returns), "editions" and "works" (keyed by edition key and work key).
 */
class OpenLibraryServer(private val catalog: File, private val port: Int = 54322) {
    private lateinit var server: HttpServer

    fun start(): OpenLibraryServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                System.err.println("openlibrary: ${exchange.requestURI}: $e")
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val data = Json.parseToJsonElement(catalog.readText()).jsonObject
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = when {
            path == "/search.json" -> search(data["docs"]?.jsonArray.orEmpty().map { it.jsonObject }, query)
            path.startsWith("/books/") -> data["editions"]?.jsonObject?.get(path.removePrefix("/books/").removeSuffix(".json"))
            else -> data["works"]?.jsonObject?.get(path.removeSuffix(".json"))
        }
        val bytes = (body ?: buildJsonObject { put("error", "notfound") }).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The documents that match: by ISBN, or by title and author (case-insensitive, in part). */
    private fun search(docs: List<JsonObject>, query: Map<String, String>): JsonObject {
        fun texts(doc: JsonObject, key: String) = doc[key]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        val found = docs.filter { doc ->
            val isbn = query["isbn"]
            if (isbn != null) isbn in texts(doc, "isbn")
            else (query["title"]?.let { doc["title"]?.jsonPrimitive?.content.orEmpty().contains(it, ignoreCase = true) } ?: true) &&
                (query["author"]?.let { author -> texts(doc, "author_name").any { it.contains(author, ignoreCase = true) } } ?: true)
        }
        val limit = query["limit"]?.toIntOrNull() ?: found.size
        return buildJsonObject {
            put("numFound", found.size)
            put("docs", JsonArray(found.take(limit).map { JsonObject(it - "isbn") }))
        }
    }
}
