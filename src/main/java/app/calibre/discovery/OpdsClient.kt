/*
 * Reads Calibre server settings from shared preferences, fetches the server's OPDS Atom feed with
 * Ktor, and turns the XML into OpdsFeed and OpdsEntry objects; it can also download a book file
 * named by an entry's links. Every network call runs inside withHostCheck, which checks the URL's
 * host on Dispatchers.IO before the request. fetchFeed and downloadEntry send through
 * requestWithAuth, which first tries without credentials and, on a 401–403 answer, retries with
 * headers built by the companion's Digest and Basic helpers. Feed parsing is one forward pass of
 * an XmlPullParser, and each reader helper leaves the parser on an END_TAG, so the caller's next()
 * moves past the element it consumed.
 */
package app.calibre.discovery

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import java.io.IOException
import java.io.StringReader
import java.net.URI
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Fetches and parses OPDS 1.0 (Atom) feeds from a Calibre content server.
 */
class OpdsClient(
    context: Context,
    internal val httpClient: HttpClient
) {

    /**
     * loadConfig reads this file on every call, so changed settings apply on the next fetch or
     * download without a new client.
     */
    internal val prefs: SharedPreferences =
        context.getSharedPreferences("recall_prefs", Context.MODE_PRIVATE)

    /**
     * Each value is trimmed, and blank or missing optional values become null so later code only
     * needs a null test; baseUrl instead falls back to an empty string.
     */
    fun loadConfig(): CalibreConfig = CalibreConfig(
        baseUrl = prefs.getString("calibre_base_url", "")?.trim().orEmpty(),
        libraryId = prefs.getString("calibre_library_id", null)?.trim()?.takeIf { it.isNotBlank() },
        username = prefs.getString("calibre_username", null)?.trim()?.takeIf { it.isNotBlank() },
        password = prefs.getString("calibre_password", null)?.trim()?.takeIf { it.isNotBlank() }
    )

    internal fun buildOpdsUrl(config: CalibreConfig): String {
        var url = config.baseUrl.trimEnd('/') + "/opds"
        val libId = config.libraryId
        if (!libId.isNullOrBlank()) {
            // Select the library via the library_id query parameter.
            val uri = URI(url)
            // A blank query counts as no query, so the result never starts with a stray "&".
            val query = uri.query?.takeIf { it.isNotBlank() }
            val newQuery = when {
                query == null -> "library_id=$libId"
                // A library_id already present is kept and the configured one is not added, so the
                // parameter is never sent twice.
                query.contains("library_id=") -> query
                else -> "$query&library_id=$libId"
            }
            // The multi-argument URI constructor quotes characters that are illegal in a query, so
            // a library id such as "My Books" appears as "My%20Books".
            url = URI(uri.scheme, uri.authority, uri.path, newQuery, uri.fragment).toString()
        }
        return url
    }


    /** Diagnostic hook for request attempts; records nothing in this build. */
    @Suppress("UNUSED_PARAMETER")
    private fun logAttempt(fields: Map<String, Any?>) {
    }

    /**
     * Sends a request and, when the server answers 401–403 and credentials are configured,
     * retries with Digest and/or Basic authorization.
     */
    internal suspend fun requestWithAuth(
        url: String,
        method: HttpMethod,
        requestBody: ByteArray?,
        config: CalibreConfig,
        send: suspend (authorization: String?) -> HttpResponse
    ): HttpResponse {
        // Blank credentials count as absent, so a config with only one of the two set makes no
        // authenticated retry.
        val username = config.username?.takeIf { it.isNotBlank() }
        val password = config.password?.takeIf { it.isNotBlank() }
        val digestUri = try {
            val uri = URI(url)
            val path = uri.rawPath?.takeIf { it.isNotBlank() } ?: "/"
            val query = uri.rawQuery?.takeIf { it.isNotBlank() }
            if (query == null) path else "$path?$query"
        } catch (_: Exception) {
            "/"
        }

        // First attempt without an Authorization header.
        val first = send(null)
        val st0 = first.status.value
        // A missing challenge header becomes an empty string, and this first challenge decides
        // which schemes are tried below.
        val www0 = first.headers[HttpHeaders.WWWAuthenticate].orEmpty()
        logAttempt(
            mapOf(
                "url" to url,
                "method" to method.value,
                "status" to st0,
                "hasCreds" to ((username != null && password != null)),
                "wwwAuthPrefix" to www0.take(120)
            )
        )

        // Any status outside 401–403, or missing credentials, returns the first response untouched
        // with its body unread.
        if (st0 !in 401..403 || username == null || password == null) return first

        // Build candidate auth headers: Digest when the challenge can be answered, Basic when
        // offered or when no Digest header could be built.
        val candidates = LinkedHashSet<String>()
        val w = www0
        // These are plain substring tests on the whole header, so a header offering both schemes
        // gives a Digest candidate followed by a Basic one; the LinkedHashSet keeps that order and
        // drops duplicates.
        val wantsDigest = w.contains("digest", ignoreCase = true)
        val wantsBasic = w.contains("basic", ignoreCase = true)

        val digestHeader = buildDigestAuthHeader(
            username = username,
            password = password,
            digestUri = digestUri,
            method = method.value,
            requestBody = requestBody,
            wwwAuthenticate = w
        )
        if (!digestHeader.isNullOrBlank()) candidates.add(digestHeader)

        // An empty or unrecognised challenge gets Basic as a fallback. A Digest-only challenge
        // whose algorithm is not MD5 or MD5-sess yields no header at all, so candidates stays
        // empty and the first response is returned.
        if (wantsBasic || (!wantsDigest && digestHeader.isNullOrBlank())) {
            // NO_WRAP keeps the Base64 of user:password on one line, as a header value needs.
            val basicHeader = "Basic " + Base64.encodeToString(
                "$username:$password".toByteArray(Charsets.UTF_8),
                Base64.NO_WRAP
            )
            candidates.add(basicHeader)
        }

        if (candidates.isEmpty()) return first

        // Consume the first error response body before retrying.
        first.readBodyText()

        // Keeps the latest response so the last failure can be returned when every candidate is
        // rejected.
        var last: HttpResponse = first
        for (header in candidates) {
            val resp = send(header)
            last = resp
            val st = resp.status.value
            logAttempt(
                mapOf(
                    "url" to url,
                    "method" to method.value,
                    "authScheme" to header.substringBefore(" ", header),
                    "status" to st,
                    "wwwAuthPrefix" to (resp.headers[HttpHeaders.WWWAuthenticate].orEmpty()).take(120)
                )
            )
            // The first 2xx response wins, and the remaining candidates are never sent.
            if (resp.status.isSuccess()) return resp

            // If we were using Digest and we got a challenge, try one more attempt using the
            // fresh challenge.
            if (header.startsWith("Digest ", ignoreCase = true) && st in 401..403) {
                // The rejecting response's own WWW-Authenticate is used, not the first one, so a
                // changed nonce or realm is picked up.
                val fresh = buildDigestAuthHeader(
                    username = username,
                    password = password,
                    digestUri = digestUri,
                    method = method.value,
                    requestBody = requestBody,
                    wwwAuthenticate = resp.headers[HttpHeaders.WWWAuthenticate].orEmpty()
                )
                // With qop each build draws a new cnonce, so fresh differs from header; without
                // qop an unchanged challenge rebuilds the identical header, and the retry is
                // skipped.
                if (!fresh.isNullOrBlank() && fresh != header) {
                    // Consume failed response body before retry.
                    resp.readBodyText()
                    // The retried response replaces last, so its status, not resp's, decides below
                    // whether to stop.
                    last = send(fresh)
                    logAttempt(
                        mapOf(
                            "url" to url,
                            "method" to method.value,
                            "status" to last.status.value,
                            "wwwAuthPrefix" to (last.headers[HttpHeaders.WWWAuthenticate].orEmpty()).take(120)
                        )
                    )
                    if (last.status.isSuccess()) return last
                }
            }

            // Any status other than a rejected request ends the attempts; otherwise try the
            // next candidate.
            if (last.status.value !in setOf(400, 401, 403)) {
                return last
            }
        }

        // Reached only when every candidate ended in 400, 401 or 403; the caller gets that last
        // failure.
        return last
    }

    /**
     * Checks the host of [url] off the main thread, then runs [block]. A failed host check is
     * reported as an [IOException].
     */
    suspend fun <T> withHostCheck(url: String, block: suspend () -> T): T {
        // A URL without a host, such as a relative path, fails before any network call. The try
        // also wraps block(), so a SecurityException thrown during the request itself becomes an
        // IOException as well.
        try {
            val host = URI(url).host ?: throw IOException("Invalid URL: no host")
            // The check runs on Dispatchers.IO, so it may block without stalling the caller's
            // dispatcher.
            withContext(Dispatchers.IO) { checkLanAddress(host) }
            return block()
        } catch (e: SecurityException) {
            throw IOException("Cannot connect: ${e.message}", e)
        }
    }

    /**
     * Sends one unauthenticated GET to baseUrl plus "/opds" and ignores the saved library id and
     * credentials. Any non-2xx answer, a 401 included, gives false with the status code, while
     * network failures are thrown rather than returned.
     */
    suspend fun checkConnection(baseUrl: String): Pair<Boolean, String> {
        val url = baseUrl.trimEnd('/') + "/opds"
        return withHostCheck(url) {
            val response = httpClient.get(url) {
                addDefaultHeaders()
            }
            if (response.status.isSuccess()) {
                true to "Connected to Calibre content server."
            } else {
                false to "Server returned ${response.status.value}."
            }
        }
    }

    /**
     * Fetches and parses an OPDS Atom feed from the given [baseUrl].
     * [baseUrl] is the root of the server (e.g. "http://192.168.1.12:8080").
     * The "/opds" path is appended automatically.
     */
    suspend fun fetchFeed(baseUrl: String): OpdsFeed {
        // Only the base URL comes from the argument; the library id and credentials still come
        // from preferences. buildOpdsUrl runs outside withHostCheck, so its URI errors reach the
        // caller unwrapped.
        val config = loadConfig().copy(baseUrl = baseUrl)
        val url = buildOpdsUrl(config)

        return withHostCheck(url) {
            // requestWithAuth calls the lambda once per attempt, with a null authorization on the
            // first try, so every attempt is a fresh request with its own headers.
            val resp = requestWithAuth(
                url = url,
                method = HttpMethod.Get,
                requestBody = null,
                config = config,
            ) { authorization ->
                httpClient.get(url) {
                    addDefaultHeaders()
                    header(HttpHeaders.Accept, "application/atom+xml;profile=opds-catalog;kind=acquisition, application/atom+xml;type=feed;profile=opds-catalog, */*")
                    header("X-Requested-With", "OPDS")
                    if (!authorization.isNullOrBlank()) {
                        header(HttpHeaders.Authorization, authorization)
                    }
                }
            }

            // Consume the error body before failing.
            if (!resp.status.isSuccess()) {
                // The message holds only the status, e.g. "HTTP 401" once every auth candidate was
                // rejected.
                resp.bodyAsText()
                throw IOException(
                        "HTTP ${resp.status.value}"
                )
            }

            val xml = resp.bodyAsText()
            // The request URL, including any library_id query, is the base for resolving relative
            // hrefs; pull-parser errors propagate out of this call.
            parseFeed(xml, url)
        }
    }

    suspend fun downloadEntry(entry: OpdsEntry): ByteArray? {
        // The EPUB acquisition link is preferred, then the first one; an entry with no acquisition
        // links returns null without any request.
        val acqLink = entry.acquisitionLinks.firstOrNull { it.type == "application/epub+zip" } ?: entry.acquisitionLinks.firstOrNull() ?: return null
        val url = acqLink.href
        // Credentials are only sent to the configured server's origin.
        val config = loadConfig().let { cfg ->
            if (isSameOrigin(url, cfg.baseUrl)) cfg else cfg.copy(username = null, password = null)
        }

        // The explicit type argument lets the block return null. Unlike fetchFeed, a non-2xx
        // answer here yields null, while network and host-check failures still throw.
        return withHostCheck<ByteArray?>(url) {
            val resp = requestWithAuth(
                url = url,
                method = HttpMethod.Get,
                requestBody = null,
                config = config,
            ) { authorization ->
                httpClient.get(url) {
                    addDefaultHeaders()
                    header(HttpHeaders.Accept, "*/*")
                    if (!authorization.isNullOrBlank()) {
                        header(HttpHeaders.Authorization, authorization)
                    }
                }
            }
            if (!resp.status.isSuccess()) {
                resp.bodyAsText() // drain
                return@withHostCheck null
            }
            // The whole file is buffered in memory as one ByteArray.
            resp.body<ByteArray>()
        }
    }

    private fun isSameOrigin(url: String, baseUrl: String): Boolean = try {
        val a = URI(url)
        val b = URI(baseUrl.trim())
        // An unknown scheme without an explicit port maps to -1, so two such URLs with the same
        // scheme and host still match.
        fun portOf(u: URI): Int = if (u.port != -1) u.port else when (u.scheme?.lowercase(Locale.US)) {
            "https" -> 443
            "http" -> 80
            else -> -1
        }
        a.scheme?.equals(b.scheme, ignoreCase = true) == true &&
            a.host?.equals(b.host, ignoreCase = true) == true &&
            portOf(a) == portOf(b)
    } catch (_: Exception) {
        false
    }

    /** Consumes the response body, ignoring any failure while reading it. */
    private suspend fun HttpResponse.readBodyText() {
        // Read errors are swallowed so that a broken error body does not stop the retry that
        // follows.
        runCatching { bodyAsText() }
    }

    // ── Digest auth helpers ───────────────────────────────────────────────────

    companion object {

        /**
         * Returns null when the challenge lacks realm or nonce, or names an algorithm other than
         * MD5 or MD5-sess; otherwise returns the complete Authorization value.
         */
        fun buildDigestAuthHeader(
            username: String,
            password: String,
            digestUri: String,
            method: String,
            requestBody: ByteArray?,
            wwwAuthenticate: String
        ): String? {
            val params = parseDigestChallenge(wwwAuthenticate) ?: return null

            val realm = params["realm"] ?: return null
            val nonce = params["nonce"] ?: return null
            val opaque = params["opaque"]
            // The algorithm defaults to MD5 when absent and is compared upper-cased, so "md5-sess"
            // is accepted.
            val algorithm = params["algorithm"]?.uppercase(Locale.US) ?: "MD5"

            // Support the common MD5 variants.
            if (algorithm != "MD5" && algorithm != "MD5-SESS") return null

            val qopRaw = params["qop"]
            val qopList = qopRaw
                ?.split(',')
                ?.map { it.trim().lowercase(Locale.US) }
                ?.filter { it.isNotBlank() }
                .orEmpty()

            // When both are offered, auth is chosen; a challenge with neither uses the form
            // without qop, nc and cnonce.
            val qop = when {
                qopList.contains("auth") -> "auth"
                qopList.contains("auth-int") -> "auth-int"
                else -> null
            }

            val nc = "00000001"
            // A random UUID without its dashes gives a 32-character hex client nonce, new on every
            // call.
            val cnonce = UUID.randomUUID().toString().replace("-", "")

            val uri = digestUri.ifBlank { "/" }
            val m = method.uppercase(Locale.US)

            // HA1 is MD5 of username:realm:password; MD5-sess hashes that again with the nonce and
            // cnonce.
            val ha1 = md5Hex("$username:$realm:$password").let { base ->
                if (algorithm == "MD5-SESS") md5Hex("$base:$nonce:$cnonce") else base
            }

            // auth-int hashes the entity body.
            val ha2 = when (qop) {
                "auth-int" -> {
                    // A null body, as in every GET sent from this file, is hashed as zero bytes.
                    val bodyHash = md5Hex(requestBody ?: ByteArray(0))
                    md5Hex("$m:$uri:$bodyHash")
                }
                else -> md5Hex("$m:$uri")
            }

            // With qop the response is MD5 of HA1:nonce:nc:cnonce:qop:HA2; without qop it is MD5
            // of HA1:nonce:HA2.
            val responseDigest = when (qop) {
                null -> md5Hex("$ha1:$nonce:$ha2")
                else -> md5Hex("$ha1:$nonce:$nc:$cnonce:$qop:$ha2")
            }

            // Quoted fields are escaped, and qop, nc and algorithm go out as bare tokens; opaque
            // is echoed back only when the challenge carried a non-blank one.
            val parts = mutableListOf<String>()
            parts += "username=\"${escapeQuotes(username)}\""
            parts += "realm=\"${escapeQuotes(realm)}\""
            parts += "nonce=\"${escapeQuotes(nonce)}\""
            parts += "uri=\"${escapeQuotes(uri)}\""
            if (qop != null) {
                parts += "qop=$qop"
                parts += "nc=$nc"
                parts += "cnonce=\"${escapeQuotes(cnonce)}\""
            }
            parts += "response=\"${escapeQuotes(responseDigest)}\""
            parts += "algorithm=$algorithm"
            if (!opaque.isNullOrBlank()) {
                parts += "opaque=\"${escapeQuotes(opaque)}\""
            }

            return "Digest " + parts.joinToString(", ")
        }

        /**
         * Backslashes are doubled before quotes are escaped, so the added backslashes are not
         * doubled again: a"b becomes a\"b.
         */
        fun escapeQuotes(s: String): String = s.replace("\\", "\\\\").replace("\"", "\\\"")

        fun md5Hex(s: String): String = md5Hex(s.toByteArray(Charsets.UTF_8))

        /**
         * The result is 32 lowercase hex characters; %02x keeps leading zeros and prints a
         * negative byte as its unsigned value, e.g. -1 as "ff".
         */
        fun md5Hex(bytes: ByteArray?): String {
            val md = MessageDigest.getInstance("MD5")
            val d = md.digest(bytes)
            return d.joinToString(separator = "") { b -> "%02x".format(b) }
        }

        private fun parseDigestChallenge(wwwAuthenticate: String): Map<String, String>? {
            if (wwwAuthenticate.isBlank()) return null
            val trimmed = wwwAuthenticate.trim()

            // The header may carry several challenges; use the part after "Digest".
            val digestIdx = trimmed.indexOf("Digest", ignoreCase = true)
            // Only the first "Digest" counts, and all text after it is parsed, including any
            // challenge that follows; a header without "Digest" gives null.
            val challenge = if (digestIdx >= 0) trimmed.substring(digestIdx + "Digest".length).trim() else return null

            return parseAuthParams(challenge)
        }

        /**
         * Walks the input once with index i, reading comma-separated key=value pairs whose values
         * are bare tokens or quoted strings. Keys are lower-cased, later duplicates overwrite
         * earlier ones, and the result is null unless both realm and nonce were found.
         */
        private fun parseAuthParams(input: String): Map<String, String>? {
            // Minimal RFC 7616 / RFC 2617 style param parser (handles quoted strings + commas).
            val out = mutableMapOf<String, String>()
            var i = 0
            fun skipWs() {
                // Commas count as separators to skip, so empty items such as ",," between pairs
                // are passed over.
                while (i < input.length && (input[i].isWhitespace() || input[i] == ',')) i++
            }

            while (i < input.length) {
                skipWs()
                if (i >= input.length) break

                val keyStart = i
                while (i < input.length && input[i] != '=' && input[i] != ',') i++
                if (i >= input.length || input[i] != '=') {
                    // Not key=value; skip to next comma.
                    while (i < input.length && input[i] != ',') i++
                    continue
                }
                val key = input.substring(keyStart, i).trim().lowercase(Locale.US)
                i++ // '='
                // value
                while (i < input.length && input[i].isWhitespace()) i++
                val value: String
                // Quoted values may hold commas: realm="a, b" yields a, b, since no comma test
                // runs inside quotes. An unterminated quote reads to the end of the input.
                if (i < input.length && input[i] == '"') {
                    i++
                    val sb = StringBuilder()
                    var escape = false
                    while (i < input.length) {
                        val c = input[i++]
                        if (escape) {
                            sb.append(c)
                            escape = false
                            continue
                        }
                        // A backslash makes the next character literal, so an escaped quote lands
                        // in the value instead of ending it.
                        if (c == '\\') {
                            escape = true
                            continue
                        }
                        if (c == '"') break
                        sb.append(c)
                    }
                    value = sb.toString()
                } else {
                    val valStart = i
                    // A bare value ends at the next comma and is trimmed, e.g. "algorithm=MD5-sess
                    // ," gives MD5-sess.
                    while (i < input.length && input[i] != ',') i++
                    value = input.substring(valStart, i).trim()
                }

                // Keys with an inner space are dropped: in Digest realm="r", nonce="n", Basic
                // realm="b" the last key reads "basic realm", so it cannot overwrite the Digest
                // realm.
                if (key.isNotBlank() && !key.contains(' ')) {
                    out[key] = value
                }
                // Consume until next comma
                while (i < input.length && input[i] != ',') i++
                if (i < input.length && input[i] == ',') i++
            }

            return if (out.containsKey("realm") && out.containsKey("nonce")) out else null
        }

        // ── XML parsing ───────────────────────────────────────────────────────────

        internal fun parseFeed(xml: String, feedUrl: String): OpdsFeed {
            val factory = XmlPullParserFactory.newInstance()
            val parser = factory.newPullParser()
            parser.setInput(StringReader(xml))

            // Feed-level title and id keep the first non-blank value; an entry's own title and id
            // never reach them, because the entry branch consumes the whole entry.
            var feedTitle = ""
            var feedId = ""
            val entries = arrayListOf<OpdsEntry>()
            val links = arrayListOf<OpdsLink>()
            // Every feed-level link goes into links; with several rel="search" links the last one
            // is kept.
            var searchLink: OpdsLink? = null

            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        // Other tags are not skipped, so the loop steps into them, and a title or
                        // id nested inside still counts for the feed if none was seen yet.
                        when (parser.name) {
                            "title" -> if (feedTitle.isBlank()) feedTitle = readElementText(parser)
                            "id" -> if (feedId.isBlank()) feedId = readElementText(parser)
                            "entry" -> {
                                // Parse one entry block
                                var entryId = ""
                                // Later id or title elements in the same entry overwrite earlier
                                // ones.
                                var entryTitle = ""
                                val authors = mutableListOf<String>()
                                var entrySummary: String? = null
                                val entryLinks = arrayListOf<OpdsLink>()

                                var innerEvent = parser.next()
                                // Loops until the entry's own END_TAG; unknown children are
                                // skipped whole, so an element named entry nested in them cannot
                                // end the loop early.
                                while (!(innerEvent == XmlPullParser.END_TAG && parser.name == "entry")) {
                                    if (innerEvent == XmlPullParser.START_TAG) {
                                        when (parser.name) {
                                            "id" -> entryId = readElementText(parser)
                                            "title" -> entryTitle = readElementText(parser)
                                            "summary", "content" -> {
                                                // Only the first non-blank summary or content is
                                                // read; a later one stays unread, and its child tags
                                                // fall to the else branch and are skipped.
                                                if (entrySummary.isNullOrBlank()) {
                                                    entrySummary = readAllElementText(parser)
                                                }
                                            }
                                            "author" -> {
                                                // Gathers every name inside one author element and
                                                // ignores other children; distinct() below removes
                                                // repeats across authors and keeps first-seen order.
                                                var authorEvent = parser.next()
                                                val names = mutableListOf<String>()
                                                while (!(authorEvent == XmlPullParser.END_TAG && parser.name == "author")) {
                                                    if (authorEvent == XmlPullParser.START_TAG && parser.name == "name") {
                                                        names.add(readElementText(parser))
                                                    }
                                                    authorEvent = parser.next()
                                                }
                                                authors.addAll(names)
                                            }
                                            "link" -> {
                                                // parseLink consumes the whole link element, so the
                                                // parser is left on its END_TAG.
                                                val link = parseLink(parser, feedUrl)
                                                entryLinks.add(link)
                                            }
                                            else -> skipElement(parser)
                                        }
                                    }
                                    innerEvent = parser.next()
                                }
                                entries.add(
                                    OpdsEntry(
                                        id = entryId,
                                        title = entryTitle,
                                        authors = authors.distinct(),
                                        summary = entrySummary,
                                        links = entryLinks
                                    )
                                )
                            }
                            "link" -> {
                                val link = parseLink(parser, feedUrl)
                                links.add(link)
                                if (link.rel == "search") {
                                    searchLink = link
                                }
                            }
                        }
                    }
                }
                eventType = parser.next()
            }

            return OpdsFeed(
                title = feedTitle,
                id = feedId,
                entries = entries,
                links = links,
                searchLink = searchLink
            )
        }

        private fun parseLink(parser: XmlPullParser, baseUrl: String): OpdsLink {
            // A missing href becomes an empty string and takes the relative branch below.
            val rawHref = parser.getAttributeValue(null, "href") ?: ""
            val href = if (rawHref.startsWith("http://") || rawHref.startsWith("https://")) {
                rawHref
            } else {
                // Resolve relative href against the base URL.
                try {
                    URI(baseUrl).resolve(rawHref).toString()
                } catch (_: Exception) {
                    // Fall back to joining the href with the base origin or base path by hand.
                    val base = try {
                        URI(baseUrl)
                    } catch (_: Exception) {
                        null
                    }
                    val origin = base?.let { it.scheme + "://" + it.authority }
                    // When the base cannot be parsed either, its query and fragment are cut off by
                    // hand and origin stays null, so a root-relative href is returned as it is.
                    val basePath = base?.let { it.scheme + "://" + it.authority + it.path }
                        ?: baseUrl.substringBefore('?').substringBefore('#')

                    // Unlike resolve, this branch appends a relative href to the whole base path
                    // rather than replacing its last segment.
                    when {
                        rawHref.startsWith("/") -> if (origin != null) origin + rawHref else rawHref
                        basePath.endsWith("/") -> basePath + rawHref
                        else -> "$basePath/$rawHref"
                    }
                }
            }
            val rel = parser.getAttributeValue(null, "rel")
            val type = parser.getAttributeValue(null, "type")
            val title = parser.getAttributeValue(null, "title")
            // Attributes are read first because they are only available while the parser sits on
            // the START_TAG; skipping then moves it past any children to the link's END_TAG.
            skipElement(parser)
            return OpdsLink(href = href, rel = rel, type = type, title = title)
        }

        /** Reads the text following the current START_TAG and advances to the next END_TAG. */
        private fun readElementText(parser: XmlPullParser): String {
            // Expects a text-only element and keeps just the first event after the start tag; an
            // empty element gives "" because text is null on an END_TAG.
            parser.next()
            val result = parser.text ?: ""
            // Stops at the first END_TAG reached, which for a text-only element is its own.
            while (parser.eventType != XmlPullParser.END_TAG) {
                parser.next()
            }
            return result.trim()
        }

        /** Collects all text inside the current START_TAG, child elements included, and stops on its END_TAG. */
        private fun readAllElementText(parser: XmlPullParser): String {
            val sb = StringBuilder()
            // Depth starts at 1 for the current start tag and reaches 0 on its END_TAG. Example:
            // <content><div>Hi <b>there</b></div></content> yields "Hi there".
            var depth = 1
            while (depth != 0) {
                when (parser.next()) {
                    XmlPullParser.START_TAG -> depth++
                    XmlPullParser.END_TAG -> depth--
                    XmlPullParser.TEXT -> sb.append(parser.text)
                }
            }
            return sb.toString().trim()
        }

        /** Skips over any nested content of the current START_TAG. */
        private fun skipElement(parser: XmlPullParser) {
            // Called on any other event, it leaves the parser where it is.
            if (parser.eventType != XmlPullParser.START_TAG) return
            var depth = 1
            while (depth != 0) {
                // Depth counting passes over nesting of any depth and stops on the element's own
                // END_TAG.
                when (parser.next()) {
                    XmlPullParser.END_TAG -> depth--
                    XmlPullParser.START_TAG -> depth++
                }
            }
        }
    }
}

internal fun HttpRequestBuilder.addDefaultHeaders() {
    header(HttpHeaders.Accept, "*/*")
    header(HttpHeaders.UserAgent, "Recall-Calibre/1.0")
}
