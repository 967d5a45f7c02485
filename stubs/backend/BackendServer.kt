// Replacement for the app's Supabase backend, on this machine only (the real one can't be had): the
// auth endpoints that supabase-kt's calls in the app reach, and the PostgREST tables that the app
// reads. Accounts, sessions and tables are kept in a folder; no mail is sent: each recovery or
// magic-link request is appended to mail.log in that folder, with the link that the mail would carry.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Serves http://localhost:[port] from the folder [dir]. A mail's link leads to [siteUrl], as the
 * backend's site URL does: with a code in its query when the app asked for PKCE, else with the
 * session's tokens in its fragment.
 */
class BackendServer(
    private val dir: File,
    private val port: Int = 54321,
    private val siteUrl: String = "com.renvalor.reader://auth",
) {
    private class Code(val userId: String, val challenge: String?)

    private val random = SecureRandom()
    private val codes = mutableMapOf<String, Code>()
    private lateinit var server: HttpServer

    fun start(): BackendServer {
        dir.mkdirs()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { handle(exchange) }
            } catch (e: Exception) {
                System.err.println("backend: ${exchange.requestURI}: $e")
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** The id of the account with this email, or null. */
    fun userId(email: String): String? = synchronized(this) { accountByEmail(email)?.string("id") }

    /** Adds a row to a table, as PostgREST's insert does. */
    fun insert(table: String, row: JsonObject) = synchronized(this) { writeTable(table, readTable(table) + row) }

    fun rows(table: String): List<JsonObject> = synchronized(this) { readTable(table) }

    /** The mails that the server would have sent: (address, type, link). */
    fun mails(): List<Triple<String, String, String>> = synchronized(this) {
        mailLog.takeIf { it.exists() }?.readLines().orEmpty().map { it.split("\t").let { (a, b, c) -> Triple(a, b, c) } }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        val bytes = exchange.requestBody.readBytes()
        if (path.startsWith("/storage/v1/object/")) return storage(exchange, path, bytes)
        val text = bytes.decodeToString()
        val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text)
        val method = exchange.requestMethod
        // Only the routes below are served: a PATCH on /rest/v1/, which PostgREST takes as an
        // update, and any other method or path fall through to a 404 with an auth-style error
        // body.
        when {
            path == "/auth/v1/signup" && method == "POST" -> signUp(exchange, body.jsonObject)
            path == "/auth/v1/token" && method == "POST" -> token(exchange, query["grant_type"], body.jsonObject)
            path == "/auth/v1/recover" && method == "POST" -> {
                body.jsonObject.string("email")?.let { accountByEmail(it) }?.let { mail(it, "recovery", body.jsonObject) }
                reply(exchange, 200, JsonObject(emptyMap()))
            }
            path == "/auth/v1/otp" && method == "POST" -> otp(exchange, body.jsonObject)
            path == "/auth/v1/logout" && method == "POST" -> {
                val userId = bearerUser(exchange)
                // The user's refresh tokens are revoked, whatever the scope.
                if (userId != null) writeSessions(readSessions().filterValues { it.jsonPrimitive.content != userId })
                reply(exchange, 204, null)
            }
            path == "/auth/v1/user" && method == "GET" -> {
                val account = bearerUser(exchange)?.let { accountById(it) }
                if (account == null) fail(exchange, 401, "bad_jwt", "invalid JWT: unable to parse or verify signature")
                else reply(exchange, 200, userJson(account))
            }
            // A table's rows that the filters (eq) match; a row of a user is seen by that user alone.
            path.startsWith("/rest/v1/") && (method == "GET" || method == "DELETE") -> {
                // Only the eq operator is stripped. A filter such as id=gt.5 is compared with the
                // literal text "gt.5". Order, limit and offset are taken as columns that no row
                // holds, so a query carrying them matches nothing. PostgREST applies all of these
                // as operators and modifiers.
                val filters = query.filterKeys { it != "select" }.mapValues { it.value.removePrefix("eq.") }
                // An expired or badly signed token counts as no user, so the request still
                // succeeds and sees only the rows without user_id. PostgREST refuses such a
                // request with 401.
                val user = bearerUser(exchange)
                val table = path.removePrefix("/rest/v1/")
                // A table that was never written reads as no rows, so an unknown table name gets
                // 200 and [] (or 204 on DELETE). PostgREST answers with an error.
                val (matched, others) = readTable(table).partition { row ->
                    row.string("user_id").let { it == null || it == user } && filters.all { (column, value) -> row.string(column) == value }
                }
                // On DELETE nothing comes back, whatever the Prefer header asks. PostgREST returns
                // the deleted rows under return=representation.
                if (method == "DELETE") writeTable(table, others)
                val columns = query["select"]?.takeIf { it != "*" }?.split(",")
                // select is read only as a comma-separated list of plain column names. Aliases,
                // casts and embedded tables are not understood, so such an entry matches no key
                // and its column is left out.
                reply(exchange, if (method == "GET") 200 else 204, if (method == "GET") JsonArray(matched.map { row -> columns?.let { JsonObject(row.filterKeys(it::contains)) } ?: row }) else null)
            }
            path == "/rest/v1/rpc/commit_sync_slot" && method == "POST" -> commitSyncSlot(exchange, body.jsonObject)
            path.startsWith("/rest/v1/") && method == "POST" -> {
                // Rows are stored exactly as sent: no defaults or generated ids are filled in, the
                // Prefer header (upsert, return) is not read, and duplicates are added rather than
                // refused. The answer is always 201 with the sent rows, where PostgREST sends them
                // back only under return=representation.
                val rows = if (body is JsonArray) body.map { it.jsonObject } else listOf(body.jsonObject)
                rows.forEach { insert(path.removePrefix("/rest/v1/"), it) }
                reply(exchange, 201, JsonArray(rows))
            }
            path == "/functions/v1/ai" && method == "POST" -> ai(exchange, body.jsonObject)
            path == "/functions/v1/deep-recall" && method == "POST" -> deepRecall(exchange, body.jsonObject)
            else -> fail(exchange, 404, "not_found", "No such endpoint: $method $path")
        }
    }

    /**
     * The AI edge function's stand-in (no model can be had here): its answer is made of the
     * request's own text, the sentences of the given context (explain) or snippets (who-is) that
     * hold the selection or the name, and a session's sentences (recall).
     */
    private fun ai(exchange: HttpExchange, body: JsonObject) {
        val book = "${body.string("title").orEmpty()} by ${body.string("author").orEmpty()}"
        val result = when (val action = body.string("action")) {
            "explain" -> {
                val text = body.string("text").orEmpty()
                "\"$text\" in $book: " + sentencesWith(listOf(body.string("context") ?: text), text)
            }
            "who-is" -> {
                val name = body.string("name").orEmpty()
                val snippets = listOf("snippets", "previousBookSnippets").flatMap { (body[it] as? JsonArray).orEmpty() }
                "$name, as far as you have read in $book: " + sentencesWith(snippets.map { it.jsonPrimitive.content }, name)
            }
            // A recap: the first, middle and last sentences of the session's text.
            "recall" -> {
                val sentences = sentences(body.string("text").orEmpty())
                listOfNotNull(sentences.firstOrNull(), sentences.getOrNull(sentences.size / 2), sentences.lastOrNull()).distinct().joinToString(" ")
            }
            else -> return fail(exchange, 400, "bad_request", "Unknown action: $action")
        }
        reply(exchange, 200, buildJsonObject { put("result", result); put("title", book); put("requestId", UUID.randomUUID().toString()) })
    }

    /**
     * The deep-recall function's stand-in. "generate" makes a book's Deep Recall from the recaps of
     * its past sessions that it is sent (newest first, as the app sends them; at most max_sessions):
     * their sentences in reading order, each once. It answers CACHED while the recaps are the same,
     * RATE_LIMITED after three a user a UTC day, FAILED without recaps. "get" gives one whole,
     * "status" the book's last.
     */
    private fun deepRecall(exchange: HttpExchange, body: JsonObject) {
        val user = bearerUser(exchange) ?: return fail(exchange, 401, "bad_jwt", "Sign in to use Deep Recall")
        val mine = readTable("deep_recalls").filter { it.string("user_id") == user }
        val last = mine.lastOrNull { it.string("book_id") == body.string("book_id") }
        val today = Instant.now().toString().take(10)
        val remaining = 3 - mine.count { it.string("generated_at")!!.startsWith(today) }
        // An answer: its state, the day's remaining count, and a Deep Recall's counts, id and preview.
        fun answer(status: Int, state: String, row: JsonObject?, more: Map<String, JsonElement> = emptyMap()) =
            reply(exchange, status, JsonObject(mapOf("state" to JsonPrimitive(state), "daily_remaining" to JsonPrimitive(remaining)) +
                row?.filterKeys { it in META }.orEmpty() + more + listOfNotNull(row?.let { "deep_recall_id" to it["id"]!! },
                    row?.let { "preview" to JsonPrimitive(it.string("result")!!.take(200)) }, row?.let { "has_full_result" to JsonPrimitive(true) })))
        when (body.string("mode")) {
            "status" -> answer(200, if (last == null) "IDLE" else "CACHED", last,
                last?.let { mapOf("deep_recall" to buildJsonObject { put("id", it.string("id")); put("preview", it.string("result")!!.take(200)); put("has_full_result", true) }) }.orEmpty())
            "get" -> {
                val row = mine.firstOrNull { it.string("id") == body.string("id") } ?: return fail(exchange, 404, "not_found", "No such Deep Recall")
                reply(exchange, 200, buildJsonObject {
                    put("id", row.string("id"))
                    put("status", "ready")
                    put("result", row.string("result"))
                    put("meta", JsonObject(row.filterKeys { it in META }))
                })
            }
            "generate" -> {
                val recaps = body["sessions"]!!.jsonArray.map { it.jsonObject.string("summary").orEmpty() }
                val used = recaps.take(body.string("max_sessions")!!.toInt()).reversed()
                val source = used.joinToString("\n")
                when {
                    used.isEmpty() -> answer(422, "FAILED", null, mapOf("error" to JsonPrimitive("No session recaps to recall from"), "error_code" to JsonPrimitive("no_sessions")))
                    last != null && last.string("source") == source -> answer(200, "CACHED", last, mapOf("cached" to JsonPrimitive(true)))
                    remaining <= 0 -> answer(429, "RATE_LIMITED", null, mapOf("cooldown_until" to JsonPrimitive("${java.time.LocalDate.parse(today).plusDays(1)}T00:00:00Z")))
                    else -> {
                        val row = buildJsonObject {
                            put("id", UUID.randomUUID().toString())
                            put("user_id", user)
                            put("book_id", body.string("book_id"))
                            put("source", source)
                            put("result", sentences(source).distinct().joinToString(" "))
                            put("generated_at", Instant.now().toString())
                            put("total_sessions", recaps.size)
                            put("used_sessions", used.size)
                            put("trimmed", used.size < recaps.size)
                        }
                        insert("deep_recalls", row)
                        answer(200, "FRESH", row, mapOf("daily_remaining" to JsonPrimitive(remaining - 1)))
                    }
                }
            }
            else -> fail(exchange, 400, "bad_request", "Unknown mode: ${body.string("mode")}")
        }
    }

    /**
     * Storage's objects, a file each under storage/<bucket>/<key>: upload (POST), download (GET,
     * also under authenticated/) and delete; a user reaches only the keys in their own folder.
     */
    private fun storage(exchange: HttpExchange, path: String, bytes: ByteArray) {
        val key = path.removePrefix("/storage/v1/object/").removePrefix("authenticated/")
        val user = bearerUser(exchange)
        if (user == null || key.split("/").getOrNull(1) != user) return fail(exchange, 403, "Unauthorized", "new row violates row-level security policy")
        val file = File(dir, "storage/$key")
        when (exchange.requestMethod) {
            "POST", "PUT" -> {
                file.parentFile!!.mkdirs()
                // An upload to a key that already exists replaces the file. Storage refuses a POST
                // to a taken key unless the x-upsert header is set.
                file.writeBytes(bytes)
                reply(exchange, 200, buildJsonObject { put("Key", key) })
            }
            "GET" -> if (!file.exists()) fail(exchange, 404, "not_found", "Object not found") else {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.write(file.readBytes())
            }
            "DELETE" -> {
                file.delete()
                reply(exchange, 200, buildJsonObject { put("message", "Successfully deleted") })
            }
            else -> fail(exchange, 405, "method_not_allowed", "No such storage request")
        }
    }

    /**
     * The sync slot's commit, as a database function would do it: the user's "sync_slot" row of
     * backup_manifest moves to the new object if its revision is still the expected one, else the
     * function raises sync_slot_conflict.
     */
    private fun commitSyncSlot(exchange: HttpExchange, body: JsonObject) {
        val user = bearerUser(exchange) ?: return fail(exchange, 401, "bad_jwt", "invalid JWT: unable to parse or verify signature")
        val rows = readTable("backup_manifest")
        val slot = rows.firstOrNull { it.string("user_id") == user && it.string("kind") == "sync_slot" }
        val rev = slot?.string("sync_rev")?.toLong() ?: 0L
        if (rev != body.string("expected_rev")!!.toLong()) {
            return reply(exchange, 400, buildJsonObject { put("code", "P0001"); put("message", "sync_slot_conflict") })
        }
        val now = Instant.now().toString()
        val row = JsonObject(body.filterKeys { it != "expected_rev" } + buildJsonObject {
            put("backup_id", slot?.string("backup_id") ?: UUID.randomUUID().toString())
            put("user_id", user)
            put("kind", "sync_slot")
            put("sync_rev", rev + 1)
            put("updated_at", now)
        })
        writeTable("backup_manifest", rows.filter { it !== slot } + row)
        reply(exchange, 200, buildJsonObject { put("new_rev", rev + 1); put("updated_at", now); put("payload_sha256", body.string("payload_sha256")) })
    }

    /** The sentences of a text (a heading, set off by a run of spaces, counts as one). */
    private fun sentences(text: String) = text.split(Regex("(?<=[.!?])\\s+|\\s{2,}")).map { it.trim() }.filter { it.isNotEmpty() }

    private fun sentencesWith(texts: List<String>, term: String) =
        texts.flatMap(::sentences).filter { it.contains(term, ignoreCase = true) }.distinct().take(3).joinToString(" ")

    private fun signUp(exchange: HttpExchange, body: JsonObject) {
        val email = body.string("email").orEmpty().trim().lowercase()
        val password = body.string("password").orEmpty()
        when {
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) ->
                fail(exchange, 400, "validation_failed", "Unable to validate email address: invalid format")
            accountByEmail(email) != null -> fail(exchange, 422, "user_already_exists", "User already registered")
            password.length < 6 -> fail(exchange, 422, "weak_password", "Password should be at least 6 characters.")
            // Accounts are confirmed at once: no mail is sent, so the sign-up returns a session.
            else -> reply(exchange, 200, session(createAccount(email, password)))
        }
    }

    private fun token(exchange: HttpExchange, grantType: String?, body: JsonObject) {
        when (grantType) {
            "password" -> {
                val account = accountByEmail(body.string("email").orEmpty())
                if (account == null || account.string("password") != hash(account.string("salt")!!, body.string("password").orEmpty())) {
                    fail(exchange, 400, "invalid_credentials", "Invalid login credentials")
                } else {
                    reply(exchange, 200, session(account))
                }
            }
            "refresh_token" -> {
                val sessions = readSessions()
                val userId = sessions[body.string("refresh_token")]?.jsonPrimitive?.content
                val account = userId?.let { accountById(it) }
                if (account == null) {
                    fail(exchange, 400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                } else {
                    // The refresh token is used up: the new session carries another.
                    writeSessions(JsonObject(sessions - body.string("refresh_token")!!))
                    reply(exchange, 200, session(account))
                }
            }
            "pkce" -> {
                val code = codes.remove(body.string("auth_code"))
                val account = code?.let { accountById(it.userId) }
                when {
                    account == null -> fail(exchange, 404, "flow_state_not_found", "invalid flow state, no valid flow state found")
                    code.challenge != null && code.challenge != challengeOf(body.string("code_verifier").orEmpty()) ->
                        fail(exchange, 400, "bad_code_verifier", "code challenge does not match previously saved code verifier")
                    else -> reply(exchange, 200, session(account))
                }
            }
            else -> fail(exchange, 400, "unsupported_grant_type", "Unsupported grant type: $grantType")
        }
    }

    private fun otp(exchange: HttpExchange, body: JsonObject) {
        val email = body.string("email").orEmpty().trim().lowercase()
        val account = accountByEmail(email)
            ?: if (body["create_user"]?.jsonPrimitive?.contentOrNull != "false" && email.contains("@")) createAccount(email, null) else null
        if (account == null) {
            fail(exchange, 422, "otp_disabled", "Signups not allowed for otp")
        } else {
            mail(account, "magiclink", body)
            reply(exchange, 200, JsonObject(emptyMap()))
        }
    }

    /** Records the mail that would carry the link, with a one-time code (PKCE) or a session. */
    private fun mail(account: JsonObject, type: String, body: JsonObject) {
        val challenge = body.string("code_challenge")
        val link = if (challenge != null) {
            val code = UUID.randomUUID().toString()
            codes[code] = Code(account.string("id")!!, challenge)
            "$siteUrl?code=$code"
        } else {
            val session = session(account)
            "$siteUrl#access_token=${session.string("access_token")}&expires_at=${session.string("expires_at")}" +
                "&expires_in=3600&refresh_token=${session.string("refresh_token")}&token_type=bearer&type=$type"
        }
        mailLog.appendText("${account.string("email")}\t$type\t$link\n")
    }

    private fun createAccount(email: String, password: String?): JsonObject {
        val salt = token(16)
        val account = buildJsonObject {
            put("id", UUID.randomUUID().toString())
            put("email", email)
            put("salt", salt)
            put("password", password?.let { hash(salt, it) })
            put("created_at", Instant.now().toString())
        }
        write(accounts, JsonArray(readArray(accounts) + account))
        return account
    }

    private fun session(account: JsonObject): JsonObject {
        val now = Instant.now().epochSecond
        val refresh = token(24)
        writeSessions(JsonObject(readSessions() + (refresh to JsonPrimitive(account.string("id")))))
        val claims = buildJsonObject {
            put("sub", account.string("id"))
            put("email", account.string("email"))
            put("role", "authenticated")
            put("aud", "authenticated")
            put("iat", now)
            put("exp", now + 3600)
        }
        return buildJsonObject {
            put("access_token", jwt(claims))
            put("token_type", "bearer")
            put("expires_in", 3600)
            put("expires_at", now + 3600)
            put("refresh_token", refresh)
            put("user", userJson(account))
        }
    }

    private fun userJson(account: JsonObject): JsonObject {
        val id = account.string("id")
        val created = account.string("created_at")
        return buildJsonObject {
            put("id", id)
            put("aud", "authenticated")
            put("role", "authenticated")
            put("email", account.string("email"))
            put("phone", "")
            put("email_confirmed_at", created)
            put("confirmed_at", created)
            put("created_at", created)
            put("updated_at", created)
            put("app_metadata", buildJsonObject {
                put("provider", "email")
                put("providers", buildJsonArray { add(JsonPrimitive("email")) })
            })
            put("user_metadata", JsonObject(emptyMap()))
            put("identities", buildJsonArray {
                add(buildJsonObject {
                    put("id", id)
                    put("identity_id", id)
                    put("user_id", id)
                    put("identity_data", buildJsonObject { put("email", account.string("email")); put("sub", id) })
                    put("provider", "email")
                    put("created_at", created)
                    put("updated_at", created)
                })
            })
        }
    }

    /** The user whose access token the request carries, if its signature holds and it has not expired. */
    private fun bearerUser(exchange: HttpExchange): String? {
        // Only the Authorization header is read; the apikey header, which Supabase's gateway
        // requires on every request, is never checked.
        val jwt = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: return null
        val parts = jwt.split(".")
        if (parts.size != 3 || sign("${parts[0]}.${parts[1]}") != parts[2]) return null
        val claims = Json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).jsonObject
        if (claims.string("exp")!!.toLong() < Instant.now().epochSecond) return null
        return claims.string("sub")
    }

    private fun jwt(claims: JsonObject): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val unsigned = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            encoder.encodeToString(claims.toString().toByteArray())
        return "$unsigned.${sign(unsigned)}"
    }

    private fun sign(text: String): String {
        val secretFile = File(dir, "jwt_secret")
        if (!secretFile.exists()) secretFile.writeText(token(32))
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secretFile.readBytes(), "HmacSHA256")) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.toByteArray()))
    }

    private fun challengeOf(verifier: String): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    private fun hash(salt: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()).joinToString("") { "%02x".format(it) }

    private fun token(bytes: Int): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also { random.nextBytes(it) })

    private val accounts get() = File(dir, "users.json")
    private val sessionsFile get() = File(dir, "sessions.json")
    private val mailLog get() = File(dir, "mail.log")

    private fun accountByEmail(email: String) = readArray(accounts).firstOrNull { it.string("email") == email.trim().lowercase() }
    private fun accountById(id: String) = readArray(accounts).firstOrNull { it.string("id") == id }
    private fun readSessions(): JsonObject =
        sessionsFile.takeIf { it.exists() }?.let { Json.parseToJsonElement(it.readText()).jsonObject } ?: JsonObject(emptyMap())
    private fun writeSessions(sessions: Map<String, JsonElement>) = write(sessionsFile, JsonObject(sessions))
    private fun readTable(table: String) = readArray(File(dir, "tables/$table.json"))
    private fun writeTable(table: String, rows: List<JsonObject>) = write(File(dir, "tables/$table.json"), JsonArray(rows))
    private fun readArray(file: File): List<JsonObject> =
        file.takeIf { it.exists() }?.let { Json.parseToJsonElement(it.readText()).jsonArray.map { row -> row.jsonObject } }.orEmpty()
    private fun write(file: File, json: JsonElement) {
        file.parentFile.mkdirs()
        file.writeText(json.toString())
    }

    /** A Deep Recall's counts and time, as its answers give them. */
    private val META = setOf("total_sessions", "used_sessions", "trimmed", "generated_at")
    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    private fun fail(exchange: HttpExchange, status: Int, code: String, message: String) =
        reply(exchange, status, buildJsonObject { put("code", status); put("error_code", code); put("msg", message) })

    private fun reply(exchange: HttpExchange, status: Int, json: JsonElement?) {
        val bytes = json?.toString()?.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
    }
}
