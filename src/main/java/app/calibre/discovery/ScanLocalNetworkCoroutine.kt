/*
 * Searches the local IPv4 subnet for a Calibre OPDS server in three stages. It first tries the
 * cached address, then hosts 1 to 10 one at a time, then hosts 11 to 254 concurrently. The first
 * two stages return on the first hit, while the last returns every candidate found. The network
 * binding from bindToWifiNetwork is undone in finally on every exit path. The opdsResult status
 * shared by all probes is reported in the result.
 */
package app.calibre.discovery

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import java.util.concurrent.atomic.AtomicReference

internal suspend fun ScanLocalNetworkCoroutine(scanner: CalibreDiscovery): LanScanResult {
        val ipAddr = scanner.findLocalIpv4Address()
    val prefs = scanner.prefs
    // Takes the text before the last dot, so "a.b.c.d" becomes "a.b.c", or the whole string if it
    // has no dot. A null address returns early, before any binding.
    val subnet = ipAddr?.hostAddress?.let { it.substringBeforeLast(".", it) }
        ?: return LanScanResult(
            emptyList(),
            null,
            null,
            null,
            "No WiFi IPv4 address",
            false
        )
    val opdsResult = AtomicReference<String?>(null)
    // Binding happens before the try block so that finally restores it after early returns, errors
    // and cancellation alike.
    val previousNetwork = scanner.bindToWifiNetwork()
    try {
            val lastIp = prefs.getString("calibre_cache_ip", null)
            // 8080 is used when no port is cached, and buildPortCandidates receives this value.
            val lastPort = prefs.getInt("calibre_cache_port", 8080)
            val ports = scanner.buildPortCandidates(lastPort)
        mapOf("subnet" to subnet, "lastIp" to (lastIp), "lastPort" to (lastPort), "ports" to ports.joinToString(","))

            // The cached address is tried only when it starts with the current subnet text and a dot.
            if (lastIp != null && lastIp.isNotBlank() && lastIp.startsWith("$subnet.", ignoreCase = false)
            ) {
                // The cached probe runs directly, without the semaphore.
                val cached = scanner.probeAsync(lastIp, lastPort, opdsResult)
                if (cached != null) {
                    return LanScanResult(
                        listOf(cached),
                        subnet,
                        null,
                        opdsResult.get(),
                        null,
                        true
                    )
                }
            }

            // Hosts are the outer loop, so every port of host 1 is tried before host 2.
            val fast = IntRange(1, 10).map { i -> "$subnet.$i" }
            for (host in fast) {
                for (port in ports) {
                    val candidate = scanner.probeAsync(host, port, opdsResult)
                    if (candidate != null) {
                        return LanScanResult(
                            listOf(candidate),
                            subnet,
                            null,
                            opdsResult.get(),
                            null,
                            true
                        )
                    }
                }
            }

            val slow = IntRange(11, 254).map { i -> "$subnet.$i" }
            // coroutineScope waits for all probes to finish, and a failure in one cancels the
            // others and rethrows into the catch below.
            val found = coroutineScope {
                ProbeHostsCoroutine(slow, ports, scanner, opdsResult)
            }
            return LanScanResult(found, subnet, null, opdsResult.get(), null, true)
    } catch (e: CancellationException) {
            throw e
    } catch (e: Exception) {
            // Any other exception yields an empty list carrying its message, alongside whatever OPDS
            // status was recorded.
            return LanScanResult(emptyList(), subnet, e.message, opdsResult.get(), null, true)
    } finally {
        // restoreBinding gets back whatever bindToWifiNetwork returned.
        scanner.restoreBinding(previousNetwork)
    }
}
