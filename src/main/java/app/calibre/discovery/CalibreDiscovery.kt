/*
 * Finds and checks Calibre OPDS servers on the local network. It listens for the Calibre mDNS
 * service while the process is bound to WiFi and tries a cached port and a fixed list of ports,
 * first without credentials and then with a Digest or Basic header built from the server's
 * challenge. It also reads raw socket replies to label servers that don't answer with HTTP. The
 * SharedPreferences instance links runs: saveCacheResult stores the working port, and
 * probeCandidates tries that port first the next time. The URL helpers turn any base path into the
 * "…/opds" URL and the Digest uri used by the probes.
 */
package app.calibre.discovery

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.util.Base64
import com.renvalor.reader.BuildConfig
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import javax.jmdns.JmDNS
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sondeo de endpoints OPDS para servidores Calibre.
 *
 * - Probe OPDS: prueba puertos candidatos sin auth; si 401/403 y hay credenciales,
 *   prueba Digest (con el nonce del servidor) o Basic.
 * - Fingerprint: lectura cruda del socket para clasificar respuestas no HTTP.
 */
class CalibreDiscovery(context: Context) {
    /**
     * Holds the calibre_cache_* keys. saveCacheResult writes them and probeCandidates reads
     * calibre_cache_port back.
     */
    internal val prefs: SharedPreferences =
        context.getSharedPreferences("recall_prefs", Context.MODE_PRIVATE)
    /**
     * Nullable through as?, so every method that needs it returns null or does nothing when the
     * service is missing.
     */
    internal val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    private val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as? WifiManager

    /**
     * The discovered port comes first if it is in range, then the fixed ports follow, and the
     * linked set drops repeats in order: 8081 gives [8081, 8080, 9090], while 0 or 70000 gives
     * [8080, 8081, 9090].
     */
    internal fun buildPortCandidates(discoveredPort: Int): List<Int> {
        val ports = linkedSetOf<Int>()
        if (discoveredPort in 1..65535) {
            ports += discoveredPort
        }
        ports += listOf(8080, 8081, 9090)
        return ports.toList()
    }

    internal suspend fun probeAsync(
        host: String,
        port: Int,
        reporter: AtomicReference<String?>,
    ): Candidate? {
        // Runs the blocking OpdsProbe call on the IO dispatcher and returns whatever it yields,
        // null included.
        return withContext(Dispatchers.IO) { OpdsProbe(host, this@CalibreDiscovery, reporter, port) }
    }

    // El primero que fija el valor gana; false si otro ya lo había fijado.
    internal fun tryClaim(winner: AtomicReference<String?>, value: String): Boolean {
        // compareAndSet succeeds only while the reference is null. If it fails and a value is now
        // present, another caller won, so this returns false; it loops only when the reference is
        // seen as null again. With winner = "a", tryClaim(winner, "b") returns false and "a"
        // stays.
        while (!winner.compareAndSet(null, value)) {
            if (winner.get() != null) return false
        }
        return true
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Sondeo de puertos alternativos
    // ═══════════════════════════════════════════════════════════════════════

    internal fun probeCandidates(
        scheme: String, host: String, excludedPort: Int, path: String?,
        username: String?, password: String?,
    ): AlternativeOpdsEndpoint? {
        // Both fields must be non-blank. Otherwise ports answering 401/403 are only recorded as
        // needing auth and are never retried with a header.
        val hasUserCreds = !username.isNullOrBlank() && !password.isNullOrBlank()
        val ports = linkedSetOf<Int>()
        // The default -1 fails the range check, so before any saved result only the fixed ports
        // are tried, in the order listed.
        val cachePort = prefs.getInt("calibre_cache_port", -1)
        if (cachePort in 1..65535 && cachePort != excludedPort) {
            ports += cachePort
        }
        ports += listOf(8080, 8081, 8082, 8083, 9090, 8000, 80)
        // The fixed list can also contain the excluded port, so it is removed after the list is
        // built; excluding 8080 leaves 8081 as the first fixed port.
        ports.remove(excludedPort)

        var authRequired: AlternativeOpdsEndpoint? = null
        var authFailed: AlternativeOpdsEndpoint? = null
        // A 2xx answer returns at once. Other outcomes only fill the two fallbacks, so a later
        // successful port still wins over an earlier 401.
        for (port in ports.toList()) {
            val protocol = if (scheme.equals("https", ignoreCase = true)) "https" else "http"
            val normalizedPath = normalizePath(path)
            // IPv6 sin corchetes
            val hostPart = if (host.contains(":") && !(host.startsWith("[") && host.endsWith("]"))) "[$host]" else host
            val baseUrl = "$protocol://$hostPart:$port$normalizedPath"
            val opdsUrl = buildOpdsUrl(baseUrl)
            // This path plus query becomes the Digest uri, so it must match the URL actually
            // requested.
            val requestPath = pathAndQuery(opdsUrl)

            // A null result means the request threw. Then code is null and the port counts as
            // neither success nor auth.
            val anonymous = tryFetchWwwAuthenticate(opdsUrl, null)
            val code = anonymous?.first
            val wwwAuthenticate = anonymous?.second ?: ""
            // Campos de diagnóstico (no se emiten)
            mapOf(
                "host" to host, "port" to port, "baseUrl" to baseUrl,
                "code" to code, "wwwAuthPrefix" to wwwAuthenticate.take(80),
            )
            if (code != null && code in 200..299) {
                // The endpoint returned is the base URL without "/opds"; callers add the suffix
                // again through buildOpdsUrl.
                return AlternativeOpdsEndpoint(baseUrl, AuthScheme.SUCCESS)
            }
            if (code == 401 || code == 403) {
                if (!hasUserCreds) {
                    if (authRequired == null) authRequired = AlternativeOpdsEndpoint(baseUrl, AuthScheme.AUTH_REQUIRED)
                    continue
                }
                // Digest is used only when the challenge has realm and nonce and an MD5 or
                // MD5-sess algorithm. Any other challenge, including a Basic one or none at all,
                // gets a Basic header.
                val authorization = buildDigestAuthorization(username.orEmpty(), password.orEmpty(), requestPath, wwwAuthenticate)
                    ?: buildBasicAuthorization(username.orEmpty(), password.orEmpty())
                val authenticated = tryFetchWwwAuthenticate(opdsUrl, authorization)
                val authCode = authenticated?.first
                val authWwwAuthenticate = authenticated?.second ?: ""
                // Campos de diagnóstico (no se emiten)
                mapOf(
                    "host" to host, "port" to port, "baseUrl" to baseUrl, "code" to authCode,
                    "authScheme" to authorization.substringBefore(" ", "unknown"),
                    "wwwAuthPrefix" to authWwwAuthenticate.take(80),
                )
                if (authCode != null && authCode in 200..299) {
                    return AlternativeOpdsEndpoint(baseUrl, AuthScheme.SUCCESS)
                }
                // A 400 after sending credentials also counts as a failed login. Only the first
                // such port is kept.
                if ((authCode == 401 || authCode == 403 || authCode == 400) && authFailed == null) {
                    authFailed = AlternativeOpdsEndpoint(baseUrl, AuthScheme.AUTH_FAILED)
                }
            }
        }
        // Only one of the two can be set, since authRequired is filled only without credentials
        // and authFailed only with them. Null means no port answered 2xx, 401 or 403.
        return authRequired ?: authFailed
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Binding WIFI
    // ═══════════════════════════════════════════════════════════════════════

    internal fun bindToWifiNetwork(): ProcessBindResult {
        // With no ConnectivityManager the result reports nothing bound, so restoreBinding does
        // nothing.
        val cm = connectivityManager ?: return ProcessBindResult(false, false, null)
        val wifi = findWifiNetwork()
        val current = cm.boundNetworkForProcess
        val hadExisting = current != null
        // The process is bound only when it isn't bound already. An existing binding is left alone
        // and reported as wasAlreadyBound, so this method never replaces another binding.
        return if (wifi != null && !hadExisting) {
            val ok = cm.bindProcessToNetwork(wifi); ProcessBindResult(ok, false, current)
        } else ProcessBindResult(false, hadExisting, current)
    }

    internal fun restoreBinding(result: ProcessBindResult) {
        // Only a binding made by bindToWifiNetwork is undone. In that case previousNetwork was
        // null, and binding to null clears the process binding.
        if (result.bound) connectivityManager?.bindProcessToNetwork(result.previousNetwork)
    }

    internal fun findWifiNetwork(): Network? {
        val cm = connectivityManager ?: return null
        // Among WiFi networks, one with the internet capability is preferred; if none has it, the
        // last WiFi network in the list is used.
        val wifiNets = cm.allNetworks.filter { n ->
            cm.getNetworkCapabilities(n)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        }
        if (wifiNets.isEmpty()) return null
        return wifiNets.firstOrNull {
            cm.getNetworkCapabilities(it)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } ?: wifiNets.last()
    }

    internal fun findLocalIpv4Address(): InetAddress? {
        // The build's setting stands for the WiFi's address, so that the search stays on that machine.
        BuildConfig.CALIBRE_LAN_ADDRESS.takeIf { it.isNotBlank() }?.let { return InetAddress.getByName(it) }
        val cm = connectivityManager ?: return null
        val wifiNet = findWifiNetwork() ?: return null
        val props = cm.getLinkProperties(wifiNet) ?: return null
        // IPv6 link addresses are dropped. The first non-loopback IPv4 address is the interface
        // JmDNS listens on, and null makes stageMdns stop early.
        return props.linkAddresses
            .map { it.address }
            .filterIsInstance<Inet4Address>()
            .firstOrNull { !it.isLoopbackAddress }
    }

    /**
     * Listens on the WiFi network for Calibre's mDNS service ("_calibre._tcp") for three seconds,
     * bound to WiFi and holding a multicast lock, and gives the servers that resolved.
     */
    internal fun stageMdns(): MdnsStageResult {
        // As the LAN scan: without the WiFi's IPv4 address there is no interface to listen on.
        val address = findLocalIpv4Address() ?: return MdnsStageResult(emptyList(), 0, 0, null, null, false, false, false, "No WiFi IPv4 address", false)
        // Binding and the multicast lock come before JmDNS starts, so its sockets use the WiFi
        // network and multicast packets are received.
        val bind = bindToWifiNetwork()
        // Not reference-counted, so the single release in finally frees it however many times
        // acquire ran.
        val lock = wifiManager?.createMulticastLock("calibre-mdns")?.apply { setReferenceCounted(false) }
        // The counters and list are filled by the listener while this thread sleeps; their values
        // at the end are reported on both the success and the error path.
        val added = Ref.IntRef()
        val resolved = Ref.IntRef()
        val results = ArrayList<Candidate>()
        var jmdns: JmDNS? = null
        return try {
            lock?.acquire()
            jmdns = JmDNS.create(address)
            jmdns.addServiceListener("_calibre._tcp.local.", MdnsServiceListener(added, jmdns, resolved, this, results))
            // Blocks the calling thread for the full three seconds whatever arrives, so this must
            // not run on the main thread.
            Thread.sleep(3000)
            // The copy is taken inside synchronized(results), then reduced to the first candidate
            // for each baseUrl.
            val found = synchronized(results) { results.toList() }.distinctByKey()
            // Whether the lock is held is read here, before finally releases it.
            MdnsStageResult(found, added.element, resolved.element, null, address.hostAddress, bind.bound, bind.wasAlreadyBound, lock?.isHeld == true, null, true)
        } catch (e: Exception) {
            MdnsStageResult(emptyList(), added.element, resolved.element, e.toString(), address.hostAddress, bind.bound, bind.wasAlreadyBound, lock?.isHeld == true, null, true)
        } finally {
            // Errors on close are swallowed so the lock release and binding restore after it still
            // run.
            try { jmdns?.close() } catch (_: Exception) {}
            if (lock?.isHeld == true) lock.release()
            restoreBinding(bind)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Cache persistente
    // ═══════════════════════════════════════════════════════════════════════

    internal fun saveCacheResult(candidate: Candidate, method: ProbeMethod) {
        prefs.edit()
            .putString("calibre_cache_baseurl", candidate.ip.let { ip ->
                if (ip != null) "http://$ip:${candidate.port}" else candidate.baseUrl
            })
            .putString("calibre_cache_host", candidate.host)
            .putString("calibre_cache_ip", candidate.ip)
            .putInt("calibre_cache_port", candidate.port)
            .putString("calibre_cache_method", method.name)
            .putLong("calibre_cache_ok_at", System.currentTimeMillis())
            .apply()
    }

    /**
     * Connect and read each time out after 2.5 s. At most 160 bytes are kept, which is enough for
     * a status line or a short non-HTTP frame.
     */
    internal fun fingerprintServer(host: String, port: Int): EndpointFingerprint {
        return try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(host, port), 2500)
                socket.soTimeout = 2500
                // The Host header carries the port only when it is positive. The request closes
                // the connection so the server stops after one reply.
                val headers = "GET /opds HTTP/1.1\r\nHost: ${if (port > 0) "$host:$port" else host}\r\nUser-Agent: Recall-Calibre/1.0\r\nAccept: */*\r\nConnection: close\r\n\r\n"
                val out = socket.getOutputStream()
                out.write(headers.toByteArray(Charsets.ISO_8859_1)); out.flush()
                val buffer = ByteArray(160); var offset = 0
                val input = socket.getInputStream()
                // The read stops at a timeout, a socket error, end of stream, a full buffer or the
                // blank line (CR LF CR LF) that ends HTTP headers.
                l@ while (offset < buffer.size) {
                    val read = try { input.read(buffer, offset, buffer.size - offset) }
                    catch (_: java.net.SocketTimeoutException) { break }
                    catch (_: java.net.SocketException) { break }
                    if (read <= 0) break; offset += read
                    // The scan restarts from the start after each read; while fewer than four
                    // bytes are in, the range is empty and nothing matches.
                    for (i in 0..(offset - 4)) {
                        if (buffer[i] == 13.toByte() && buffer[i + 1] == 10.toByte()
                            && buffer[i + 2] == 13.toByte() && buffer[i + 3] == 10.toByte()) break@l
                    }
                }
                val responseRaw = String(buffer.copyOf(offset), Charsets.ISO_8859_1)
                val firstLine = responseRaw.substringBefore("\r\n").takeIf { it.isNotBlank() }
                val classification = classifyResponse(firstLine, responseRaw)
                val selfStr = sanitizeSnippet(responseRaw)
                // Masking with 0xFF makes negative bytes print as two digits (-1 gives "ff"). Only
                // the first 80 bytes are shown.
                val hex = buffer.copyOf(offset).take(80).joinToString(" ") { "%02x".format(it.toInt() and 0xFF) }
                EndpointFingerprint(classification, firstLine, selfStr, hex, offset)
            }
        } catch (e: Exception) {
            // A connect failure or any other exception becomes a labelled fingerprint with no
            // bytes, so callers always get a result.
            EndpointFingerprint("fingerprint_error:${e.javaClass.simpleName}", null, sanitizeSnippet(e.message.orEmpty()), "", 0)
        }
    }

    /**
     * The order matters: a status line starting "HTTP/" wins first. Digits followed by "[" are a
     * framed reply, labelled otherDevice when that quoted word appears, so `12["otherDevice",…]`
     * gives non_http_framed_otherDevice. Next comes JSON-like text, then empty text after
     * trimming.
     */
    private fun classifyResponse(firstLine: String?, raw: String): String {
        if (firstLine?.startsWith("HTTP/", ignoreCase = true) == true) return "http"
        val n = raw.trim()
        return when {
            n.matches(Regex("^\\d+\\[.*", RegexOption.DOT_MATCHES_ALL)) && n.contains("\"otherDevice\"") -> "non_http_framed_otherDevice"
            n.matches(Regex("^\\d+\\[.*", RegexOption.DOT_MATCHES_ALL)) -> "non_http_framed_numeric"
            n.startsWith("{") || n.startsWith("[") -> "non_http_json_like"
            n.isEmpty() -> "no_payload"
            else -> "non_http_unknown"
        }
    }

    /**
     * Characters outside printable ASCII become '.', so "OK\r\n" gives "OK..". The result is cut
     * to 140 characters, and blank input gives "".
     */
    private fun sanitizeSnippet(text: String): String {
        if (text.isBlank()) return ""
        return text.map { c -> if (c.code in 32..126) c else '.' }.joinToString("").take(140)
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Helpers de red
    // ═══════════════════════════════════════════════════════════════════════

    internal fun fetchWwwAuthenticate(baseUrl: String, authorization: String?): Pair<Int, String> {
        // Errors in opening the connection or reading the code propagate to the caller;
        // tryFetchWwwAuthenticate turns them into null.
        val connection = URL(baseUrl).openConnection() as HttpURLConnection
        return try {
            connection.connectTimeout = 2500; connection.readTimeout = 2500; connection.requestMethod = "GET"
            // Redirects are followed, so the code and header come from the final response. A
            // missing WWW-Authenticate gives "".
            connection.instanceFollowRedirects = true
            connection.setRequestProperty("Accept", "*/*")
            connection.setRequestProperty("User-Agent", "Recall-Calibre/1.0")
            if (!authorization.isNullOrBlank()) connection.setRequestProperty("Authorization", authorization)
            val code = connection.responseCode
            // Leer el header justo después de getResponseCode(), antes de disconnect()
            val h = connection.getHeaderField("WWW-Authenticate").orEmpty()
            Pair(code, h)
        } finally { connection.disconnect() }
    }

    /**
     * Any exception, such as a refused connection or a timeout, becomes null so the port loop
     * moves on.
     */
    private fun tryFetchWwwAuthenticate(
        baseUrl: String, authorization: String?,
    ): Pair<Int, String>? {
        return try {
            fetchWwwAuthenticate(baseUrl, authorization)
        } catch (e: Exception) {
            // Campos de diagnóstico (no se emiten)
            mapOf(
                "url" to baseUrl,
                "authScheme" to authorization?.substringBefore(" ", "none"),
                "exceptionClass" to e.javaClass.name,
                "message" to e.message,
            )
            null
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  URL helpers
    // ═══════════════════════════════════════════════════════════════════════

    internal fun normalizePath(path: String?): String {
        val c = path?.trim().orEmpty()
        if (c.isBlank() || c == "/") return ""
        val n = c.substringBefore('?').substringBefore('#')
        val s = if (n.startsWith("/")) n else "/$n"
        var t = s.trimEnd('/')
        var tp = t
        if (tp.endsWith("/opds", true)) {
            tp = tp.dropLast(5).trimEnd('/')
            if (tp.isBlank()) tp = ""
        }
        if (tp == "/" || tp.isBlank()) return ""
        return tp
    }

    internal fun stripOpdsSuffix(normalizedPath: String): String {
        var p = normalizedPath.trim().trimEnd('/')
        if (p.isEmpty()) return p
        if (p.endsWith("/opds", true)) p = p.dropLast(5).trimEnd('/')
        return p
    }

    internal fun buildOpdsUrl(baseUrl: String): String {
        val cand = stripOpdsSuffix(baseUrl).ifEmpty { baseUrl.trim().trimEnd('/') }
        return "$cand/opds"
    }

    internal fun pathAndQuery(url: String): String {
        val u = URI(url); val p = u.rawPath?.takeIf { it.isNotBlank() } ?: "/"
        val q = u.rawQuery?.takeIf { it.isNotBlank() }; return if (q != null) "$p?$q" else p
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Auth crypto
    // ═══════════════════════════════════════════════════════════════════════

    internal fun buildBasicAuthorization(username: String, password: String): String {
        // UTF-8 bytes of "user:password" are Base64-encoded without line breaks, so "a" and "b"
        // give "Basic YTpi".
        val encoded = Base64.encodeToString("$username:$password".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        return "Basic $encoded"
    }

    internal fun buildDigestAuthorization(username: String, password: String, uri: String, wwwAuthenticate: String): String? {
        // Null when the challenge can't be parsed or uses another algorithm; the caller then sends
        // Basic instead.
        val params = parseDigestChallenge(wwwAuthenticate) ?: return null
        val realm = params["realm"] ?: return null; val nonce = params["nonce"] ?: return null
        val algo = params["algorithm"]?.uppercase(Locale.US) ?: "MD5"
        if (algo != "MD5" && algo != "MD5-SESS") return null
        // The quoted qop list can offer several options. "auth" is chosen over "auth-int", and no
        // usable option means the older response form without nc and cnonce.
        val qop = params["qop"]?.split(",")
            ?.map { it.trim().lowercase(Locale.US) }?.filter { it.isNotBlank() }
            ?.let { if ("auth" in it) "auth" else if ("auth-int" in it) "auth-int" else null }
        // A fresh random cnonce of 32 hex characters per call. The nonce count stays at 1 because
        // each header is sent once.
        val cnonce = UUID.randomUUID().toString().replace("-", "")
        val nc = "00000001"
        var ha1 = md5Hex("$username:$realm:$password")
        if (algo == "MD5-SESS") ha1 = md5Hex("$ha1:$nonce:$cnonce")
        val uriSafe = uri.ifBlank { "/" }
        // Since the request is a GET with no body, auth-int hashes the MD5 of an empty string into
        // HA2.
        val ha2 = if (qop == "auth-int") md5Hex("GET:$uriSafe:${md5Hex("")}") else md5Hex("GET:$uriSafe")
        // With qop the response is MD5(HA1:nonce:nc:cnonce:qop:HA2); without it,
        // MD5(HA1:nonce:HA2).
        val response = if (qop != null) md5Hex("$ha1:$nonce:$nc:$cnonce:$qop:$ha2") else md5Hex("$ha1:$nonce:$ha2")
        val parts = buildList {
            add("username=\"${escapeQuoted(username)}\"")
            add("realm=\"${escapeQuoted(realm)}\"")
            add("nonce=\"${escapeQuoted(nonce)}\"")
            add("uri=\"${escapeQuoted(uriSafe)}\"")
            qop?.let { add("qop=$it"); add("nc=$nc"); add("cnonce=\"${escapeQuoted(cnonce)}\"") }
            add("response=\"${escapeQuoted(response)}\"")
            add("algorithm=$algo")
            // opaque is sent back only when the server gave a non-blank value.
            params["opaque"]?.takeIf { it.isNotBlank() }?.let { add("opaque=\"${escapeQuoted(it)}\"") }
        }
        return "Digest ${parts.joinToString(", ")}"
    }

    /**
     * Finds "Digest" anywhere in the header, case-insensitively. It then reads comma-separated
     * key=value pairs, where quoted values may hold commas and backslash escapes. `Digest
     * realm="c", nonce="n", qop="auth,auth-int"` gives realm=c, nonce=n, qop=auth,auth-int. A
     * later duplicate key overwrites an earlier one.
     */
    private fun parseDigestChallenge(wwwAuthenticate: String): Map<String, String>? {
        if (wwwAuthenticate.isBlank()) return null
        val idx = wwwAuthenticate.indexOf("Digest", ignoreCase = true)
        if (idx < 0) return null
        val paramText = wwwAuthenticate.substring(idx + "Digest".length).trim()
        val params = linkedMapOf<String, String>()
        var cursor = 0
        while (cursor < paramText.length) {
            while (cursor < paramText.length && (paramText[cursor].isWhitespace() || paramText[cursor] == ',')) cursor++
            if (cursor >= paramText.length) break
            val keyStart = cursor
            while (cursor < paramText.length && paramText[cursor] != '=' && paramText[cursor] != ',') cursor++
            if (cursor >= paramText.length || paramText[cursor] != '=') { while (cursor < paramText.length && paramText[cursor] != ',') cursor++; continue }
            val key = paramText.substring(keyStart, cursor).trim().lowercase(Locale.US)
            cursor++
            while (cursor < paramText.length && paramText[cursor].isWhitespace()) cursor++
            var value: String
            if (cursor < paramText.length && paramText[cursor] == '"') {
                cursor++; val sb = StringBuilder(); var escaped = false
                while (cursor < paramText.length) {
                    val ch = paramText[cursor++]
                    if (escaped) { sb.append(ch); escaped = false; continue }
                    if (ch == '\\') { escaped = true; continue }
                    if (ch == '"') break; sb.append(ch)
                }
                value = sb.toString()
            } else {
                val vs = cursor; while (cursor < paramText.length && paramText[cursor] != ',') cursor++
                value = paramText.substring(vs, cursor).trim()
            }
            // A key with a space is dropped. In `…, Basic realm="x"` the key "basic realm" is
            // ignored, so a second scheme cannot override the Digest realm.
            if (key.isNotBlank() && ' ' !in key) params[key] = value
            while (cursor < paramText.length && paramText[cursor] != ',') cursor++
            if (cursor < paramText.length && paramText[cursor] == ',') cursor++
        }
        // Without both realm and nonce no Digest header can be built, so null is returned.
        return if (!params.containsKey("realm") || !params.containsKey("nonce")) null else params
    }

    private fun md5Hex(value: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        // Gives 32 lowercase hex characters. %02x on a negative byte prints its unsigned value, so
        // -1 gives "ff".
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Backslashes are escaped before quotes, so the backslash added for a quote is not doubled.
     */
    private fun escapeQuoted(value: String) = value.replace("\\", "\\\\").replace("\"", "\\\"")

    // ═══════════════════════════════════════════════════════════════════════
    //  dedup helpers
    // ═══════════════════════════════════════════════════════════════════════

    private fun List<Candidate>.distinctByKey(): List<Candidate> {
        // The linked map keeps the first candidate for each baseUrl and the order of first
        // appearance.
        val seen = mutableMapOf<String, Candidate>()
        for (c in this) seen.putIfAbsent(c.baseUrl, c)
        return seen.values.toList()
    }

    companion object
}
