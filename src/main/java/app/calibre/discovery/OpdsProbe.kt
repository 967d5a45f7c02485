/*
 * Probes one host and port with an HTTP GET to /opds and returns a Candidate when the status code
 * looks like a server answering, otherwise null. Hosts rejected by isLanAddress get no connection
 * at all. Non-matching codes and caught exceptions become status text passed to scanner.tryClaim
 * with the shared status reference. For exceptions, scanner.fingerprintServer runs only when
 * tryClaim returns true. Every exception is caught here, so callers only ever see a Candidate or
 * null.
 */
package app.calibre.discovery

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicReference

internal fun OpdsProbe(
    host: String,
    scanner: CalibreDiscovery,
    status: AtomicReference<String?>,
    port: Int
): Candidate? {
    // The guard comes before any network access, so a rejected host costs nothing and still
    // reports why through tryClaim.
    if (!isLanAddress(host)) {
        scanner.tryClaim(status, "Blocked by LAN guard: $host")
        return null
    }
    try {
        val url = URL("http://$host:$port/opds")
        val conn = url.openConnection() as HttpURLConnection
        // With 500 ms for connect and 500 ms for read, a host that never answers ties up one probe
        // for about a second at most.
        conn.connectTimeout = 500
        conn.readTimeout = 500
        conn.requestMethod = "GET"
        // Reading responseCode sends the request; an unreachable host or a refused connection
        // throws here and lands in the catch block.
        val code = conn.responseCode
        // Only the status code is used, so the body is never read before disconnecting.
        conn.disconnect()
        // Servers that demand credentials still count as a hit.
        val looksLikeOPDS = code in 200..399 || code == 401 || code == 403
        if (looksLikeOPDS) {
            mapOf(
                    "host" to (host),
                    "port" to (port),
                    "code" to (code)
                )
            // The base URL drops the /opds path, so it is just scheme, host and port.
            return Candidate(
                "http://$host:$port",
                host,
                port,
                host
            )
        }
        // Only non-matching codes reach this point, giving text such as "HTTP 404 from host:port".
        if (scanner.tryClaim(status, "HTTP $code from $host:$port")) {
            mapOf(
                    "host" to (host),
                    "port" to (port),
                    "code" to (code)
                )
        }
    } catch (e: Exception) {
        val name = e::class.java.simpleName
        val detail = e.message
        val message = "$name: $detail"
        // A null or blank message never counts as cleartext; otherwise either marker matches
        // case-insensitively.
        val isCleartext = detail != null && detail.isNotBlank() &&
            (
                detail.contains("Cleartext HTTP traffic", ignoreCase = true) || detail.contains(
                    "CLEARTEXT_NOT_PERMITTED",
                    ignoreCase = true
                )
                )
        if (isCleartext) {
            // The CLEARTEXT_BLOCKED prefix keeps these failures apart from the plain "ClassName:
            // message" text used below.
            if (scanner.tryClaim(status, "CLEARTEXT_BLOCKED: $message")) {
                val fp = scanner.fingerprintServer(host, port)
                mapOf(
                        "host" to (host),
                        "port" to (port),
                        "exceptionClass" to (e::class.java.name),
                        "message" to (detail),
                        "fingerprintClass" to (fp.classification),
                        "fingerprintStatusLine" to (fp.statusLine),
                        "fingerprintAscii" to (fp.asciiSample),
                        "fingerprintHex" to (fp.hexSample)
                    )
            }
        } else {
            if (scanner.tryClaim(status, message)) {
                val fp = scanner.fingerprintServer(host, port)
                mapOf(
                        "host" to (host),
                        "port" to (port),
                        "exceptionClass" to (e::class.java.name),
                        "message" to (detail),
                        "fingerprintClass" to (fp.classification),
                        "fingerprintStatusLine" to (fp.statusLine),
                        "fingerprintAscii" to (fp.asciiSample),
                        "fingerprintHex" to (fp.hexSample)
                    )
            }
        }
    }
    // Reached for every non-matching code and every caught exception.
    return null
}
