/*
 * Tries the stages in order and stops at the first one that yields candidates. For mDNS and LAN
 * results, only the first candidate is saved to the cache. Both stage results start as "Not on
 * WiFi" placeholders, so stages that never ran still fill the Diagnostics built at the end.
 */
package app.calibre.discovery

import android.net.NetworkCapabilities
import android.os.SystemClock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks for a Calibre server: the cached result first, then mDNS and a LAN scan while a WiFi
 * network is available. Collects diagnostics when nothing is found or a stage fails.
 */
internal class NetworkProbeJob(
    private val probeContext: CalibreDiscovery
) {
    /**
     * Returns Found with the method that succeeded, LookupFailed if a stage threw, and NotFound
     * with diagnostics otherwise.
     */
    suspend fun run(): LookupResult {
        val startTime = SystemClock.elapsedRealtime()
        val cm = probeContext.connectivityManager
        val activeNetwork = cm?.activeNetwork
        // With no connectivity manager or no active network, caps stays null and the transport is
        // reported as "none".
        val caps = if (cm != null && activeNetwork != null) cm.getNetworkCapabilities(activeNetwork) else null

        val transports = if (caps == null) "none" else {
            val list = mutableListOf<String>()
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) list.add("wifi")
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) list.add("cellular")
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) list.add("ethernet")
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) list.add("vpn")
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) list.add("bluetooth")
            // Transports are joined in a fixed order, so WiFi plus VPN gives "wifi,vpn". Caps with
            // none of these five transports give "unknown".
            if (list.isEmpty()) "unknown" else list.joinToString(",")
        }

        val vpnActive = caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        val localIpv4 = probeContext.findLocalIpv4Address()
        val wifiNetwork = probeContext.findWifiNetwork()

        mapOf(
            "wifiIpv4" to localIpv4?.hostAddress,
            "activeTransport" to transports,
            "vpnActive" to vpnActive,
            "wifiNetworkAvailable" to (wifiNetwork != null)
        )

        // These placeholders remain when the WiFi check below fails, so diagnostics then show
        // attempted false and reason "Not on WiFi".
        var mdns = MdnsStageResult(emptyList(), 0, 0, null, null, false, false, false, "Not on WiFi", false)
        var lan = LanScanResult(emptyList(), null, null, null, "Not on WiFi", false)
        var fatal: Exception? = null

        try {
            // A cache hit returns before any network stage runs and is not saved again.
            val cached = withContext(Dispatchers.IO) { cachedServerLookup(probeContext) }
            if (cached != null) {
                return Found(listOf(cached), ProbeMethod.CACHED)
            }

            // Either a WiFi network or a local IPv4 address is enough to try mDNS and the LAN
            // scan.
            if (wifiNetwork != null || localIpv4 != null) {
                // 2. mDNS
                mdns = withContext(Dispatchers.IO) { probeContext.stageMdns() }
                if (mdns.candidates.isNotEmpty()) {
                    // Only the first candidate is cached, although the whole list is returned.
                    probeContext.saveCacheResult(mdns.candidates.first(), ProbeMethod.MDNS)
                    return Found(mdns.candidates, ProbeMethod.MDNS)
                }

                // 3. LAN scan
                lan = withContext(Dispatchers.IO) { ScanLocalNetworkCoroutine(probeContext) }
                if (lan.candidates.isNotEmpty()) {
                    probeContext.saveCacheResult(lan.candidates.first(), ProbeMethod.LAN_SCAN)
                    return Found(lan.candidates, ProbeMethod.LAN_SCAN)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled coroutine is not reported as a failed
            // lookup.
            throw e
        } catch (e: Exception) {
            // Any other exception ends the stages, and mdns and lan keep whatever values they had
            // reached by then.
            fatal = e
        }

        val d = Diagnostics(
            mdnsAttempted = mdns.attempted,
            mdnsReason = mdns.reason,
            mdnsEventsAdded = mdns.eventsAdded,
            mdnsEventsResolved = mdns.eventsResolved,
            mdnsBoundAddress = mdns.boundAddress,
            mdnsException = mdns.exception,
            lanAttempted = lan.attempted,
            lanReason = lan.reason,
            lanSubnetScanned = lan.subnetScanned,
            lanException = lan.exception,
            lastHttpException = if (lan.lastHttpException != null) lan.lastHttpException else fatal?.message,
            wifiIpv4 = localIpv4?.hostAddress,
            activeTransport = transports,
            vpnActive = vpnActive,
            multicastLockAcquired = mdns.multicastLockAcquired,
            processBindSuccess = mdns.processBindSuccess,
            processWasAlreadyBound = mdns.processWasAlreadyBound,
            elapsedMs = SystemClock.elapsedRealtime() - startTime
        )

        // A caught exception takes precedence, so the result is LookupFailed even when earlier
        // stages ran and found nothing.
        return if (fatal != null) LookupFailed(d, fatal) else NotFound(d)
    }
}
