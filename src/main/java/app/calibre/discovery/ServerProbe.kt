/*
 * Checks whether a user-supplied base URL reaches an OPDS server on the local network and returns
 * a FeedResult with a user-facing message. After parsing the URL and rejecting non-LAN hosts, it
 * binds to Wi-Fi, requests the OPDS URL without credentials and, on 401/403, retries with Digest
 * or Basic authorization. A thrown exception triggers a fingerprint of host and port, which can
 * start a search of other candidate addresses and picks the message. The prior network binding is
 * restored in finally on every path past binding.
 */
package app.calibre.discovery

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URI
import java.net.UnknownHostException

internal fun probeServer(
    repository: CalibreDiscovery,
    baseUrl: String,
    username: String?,
    password: String?,
): FeedResult {
    mapOf(
        "baseUrl" to baseUrl,
        "hasUser" to (username != null && !username.isBlank()),
        "hasPass" to (password != null && !password.isBlank()),
    )
    val baseUri = try {
        URI(baseUrl)
    } catch (_: Exception) {
        // Only the URI constructor can throw here; the early return leaves the network binding
        // untouched.
        return FailedResult("Invalid URL format")
    }
    val host = baseUri.getHost() ?: return FailedResult("No host in URL")
    val port = if (baseUri.getPort() > 0) baseUri.getPort() else 8080
    // A scheme other than https, including a missing one, becomes "http"; it is used only for the
    // candidate search.
    val scheme = if (baseUri.getScheme().equals("https", ignoreCase = true)) "https" else "http"
    val normalizedBaseUrl = repository.stripOpdsSuffix(baseUrl)
    // If the stripped URL no longer parses, candidates are searched with an empty path prefix.
    val basePathPrefix = try {
        repository.normalizePath(URI(normalizedBaseUrl).rawPath)
    } catch (_: Exception) {
        ""
    }
    val url = repository.buildOpdsUrl(normalizedBaseUrl)
    val requestPath = repository.pathAndQuery(url)
    // The LAN check comes before binding, so a rejected host never changes the network binding.
    if (!isLanAddress(host)) {
        return FailedResult("Not a local network address. Only LAN connections are supported.")
    }

    // Taken outside try so the finally block can hand the same value back to restoreBinding.
    val priorNetwork = repository.bindToWifiNetwork()
    return try {
        mapOf(
            "url" to url,
            "host" to host,
            "port" to port,
            "normalizedBaseUrl" to normalizedBaseUrl,
            "basePathPrefix" to basePathPrefix,
        )
        // The unauthenticated first request supplies both the status code and the WWW-Authenticate
        // challenge that a Digest header is built from.
        val (firstCode, firstWwwAuth) = repository.fetchWwwAuthenticate(url, null)
        mapOf(
            "code" to firstCode,
            "wwwAuthPrefix" to firstWwwAuth.take(80),
        )
        when {
            firstCode in 200..299 -> SuccessResult(normalizedBaseUrl)
            firstCode == 401 || firstCode == 403 -> {
                // Null or blank credentials stop here, and the message still says the server
                // answered.
                if (username.isNullOrBlank() || password.isNullOrBlank()) {
                    FailedResult("Server found! Authentication required — enter your username and password, then test again.")
                } else {
                    // buildDigestAuthorization returning null falls back to Basic, so authHeader
                    // is never null past this point.
                    var authHeader = repository.buildDigestAuthorization(username, password, requestPath, firstWwwAuth)
                        ?: repository.buildBasicAuthorization(username, password)
                    val (digestCode, digestWwwAuth) = repository.fetchWwwAuthenticate(url, authHeader)
                    var loopCode = digestCode
                    var loopWwwAuth = digestWwwAuth
                    mapOf(
                        "retryCode" to loopCode,
                        "retryWwwAuthPrefix" to loopWwwAuth.take(80),
                        "authScheme" to authHeader.substringBefore(" ", "unknown"),
                    )
                    // A rejected digest may carry a fresh challenge; answer it once more.
                    if (authHeader.startsWith("Digest ", ignoreCase = true) && loopCode in 401..403) {
                        // The repeated request is sent only if the new challenge yields a
                        // non-blank header different from the first; otherwise the first retry's
                        // code decides the result.
                        val refreshedDigest = repository.buildDigestAuthorization(username, password, requestPath, loopWwwAuth)
                        if (!refreshedDigest.isNullOrBlank() && refreshedDigest != authHeader) {
                            authHeader = refreshedDigest
                            val (postDigestCode, postDigestWwwAuth) = repository.fetchWwwAuthenticate(url, authHeader)
                            loopCode = postDigestCode
                            loopWwwAuth = postDigestWwwAuth
                            mapOf(
                                "retryCode" to loopCode,
                                "retryWwwAuthPrefix" to loopWwwAuth.take(80),
                            )
                        }
                    }
                    when {
                        loopCode in 200..299 -> SuccessResult(normalizedBaseUrl)
                        // Any other code after retrying, such as 500, becomes a generic server
                        // error.
                        loopCode == 401 || loopCode == 403 -> FailedResult("Authentication failed. Double-check your username and password.")
                        else -> FailedResult("Server returned error: $loopCode")
                    }
                }
            }
            // A 404 on the first request means something answered HTTP but without an OPDS feed at
            // this path.
            firstCode == 404 -> FailedResult("Server found but /opds not available. Is this a Calibre content server?")
            else -> FailedResult("Server returned error: $firstCode")
        }
    } catch (_: UnknownHostException) {
        // Caught ahead of the general handler, so an unresolved host name skips fingerprinting and
        // the candidate search.
        FailedResult("Could not resolve hostname '$host'")
    } catch (exception: Exception) {
        val errorClass = exception.javaClass.getName()
        val errorMessage = exception.message
        // The fingerprint's classification string both widens the network-issue test and selects
        // the protocol-specific messages below.
        val networkFingerprint = repository.fingerprintServer(host, port)
        mapOf(
            "exceptionClass" to errorClass,
            "message" to errorMessage,
            "host" to host,
            "port" to port,
            "fingerprintClass" to networkFingerprint.classification,
            "fingerprintStatusLine" to networkFingerprint.statusLine,
            "fingerprintAscii" to networkFingerprint.asciiSample,
            "fingerprintHex" to networkFingerprint.hexSample,
            "fingerprintBytesRead" to networkFingerprint.bytesRead,
        )
        // True for socket-level failures or for a fingerprint showing a non-HTTP protocol; other
        // exceptions go straight to the error messages.
        val isNetworkIssue =
            exception is SocketException ||
                exception is SocketTimeoutException ||
                exception is ConnectException ||
                networkFingerprint.classification == "non_http_framed_otherDevice" ||
                networkFingerprint.classification == "non_http_framed_numeric" ||
                networkFingerprint.classification == "non_http_json_like" ||
                networkFingerprint.classification == "non_http_unknown"
        // On network trouble, look for the Content server at other candidate addresses.
        val discoveredCandidate =
            if (!isNetworkIssue) {
                null
            } else {
                repository.probeCandidates(scheme, host, port, basePathPrefix, username, password)
            }
        if (discoveredCandidate != null) {
            val discoveredBaseUrl = discoveredCandidate.baseUrl
            mapOf(
                "fallbackBaseUrl" to discoveredBaseUrl,
                "kind" to discoveredCandidate.kind.name,
            )
            // A candidate found elsewhere overrides the original failure, and its kind maps to
            // success or to an authentication message naming that address.
            return when (discoveredCandidate.kind) {
                AuthScheme.SUCCESS -> SuccessResult(discoveredBaseUrl)
                AuthScheme.AUTH_REQUIRED -> FailedResult("Found Content server at $discoveredBaseUrl — authentication required.")
                AuthScheme.AUTH_FAILED -> FailedResult("Found Content server at $discoveredBaseUrl, but authentication failed.")
            }
        }
        when {
            // With no candidate, a framed non-HTTP reply points at the Wireless Device port being
            // used in place of the Content server port.
            networkFingerprint.classification == "non_http_framed_otherDevice" ->
                FailedResult("Connected to Calibre, but this port is speaking Wireless Device protocol (not OPDS HTTP). Set Content server and Wireless Device to different ports, then use the Content server URL.")
            networkFingerprint.classification == "non_http_framed_numeric" ||
                networkFingerprint.classification == "non_http_json_like" ||
                networkFingerprint.classification == "non_http_unknown" ->
                FailedResult("Connected to host, but endpoint is not OPDS HTTP. Verify Calibre Content server is running and use its exact IP:port.")
            else -> FailedResult(
                when (exception) {
                    is SocketTimeoutException -> "Connection timed out. Check the address and ensure server is running."
                    is ConnectException -> "Connection refused. Is the server running on port $port?"
                    else -> "Connection failed: ${exception.message}"
                }
            )
        }
    } finally {
        repository.restoreBinding(priorNetwork)
    }
}
