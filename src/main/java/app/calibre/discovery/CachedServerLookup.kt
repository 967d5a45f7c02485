/*
 * Revalidates a saved server from repository prefs: it returns null if the base URL or host is
 * missing, the save time is zero or the entry is too old. Otherwise it probes the cached IP, then
 * the host name, and returns a Candidate for the first that answers.
 */
package app.calibre.discovery

import java.util.concurrent.atomic.AtomicReference

internal suspend fun cachedServerLookup(repository: CalibreDiscovery): Candidate? {
    val prefs = repository.prefs
    val baseUrl = prefs.getString("calibre_cache_baseurl", null) ?: return null
    val host = prefs.getString("calibre_cache_host", null) ?: return null
    val ip = prefs.getString("calibre_cache_ip", null)
    val port = prefs.getInt("calibre_cache_port", 8080)
    val cachedAt = prefs.getLong("calibre_cache_ok_at", 0L)
    val ageMillis = System.currentTimeMillis() - cachedAt
    // 2592000000 ms is 30 days; a save time in the future gives a negative age and passes.
    if (cachedAt <= 0L || ageMillis > 2592000000L) {
        return null
    }
    val timeout = AtomicReference<String?>(null)
    // Prefer the cached IP address; fall back to the cached host name.
    val cachedIp = if (ip != null && !ip.isBlank()) ip else null
    // This candidate rebuilds its base URL from IP and port, so any path in the cached baseUrl is
    // dropped.
    if (cachedIp != null && repository.probeAsync(cachedIp, port, timeout) != null) {
        return Candidate(
            baseUrl = "http://$cachedIp:$port",
            host = cachedIp,
            port = port,
            ip = cachedIp,
        )
    }
    if (repository.probeAsync(host, port, timeout) != null) {
        return Candidate(
            baseUrl = baseUrl,
            host = host,
            port = port,
            ip = ip,
        )
    }
    return null
}
