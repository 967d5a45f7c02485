/*
 * Turns JmDNS service events into Candidate entries with an HTTP base URL and appends them to a
 * results list the caller owns. Both event counters also belong to the caller and are only
 * incremented here. Added events fetch the service info and poll it for data. Resolved events
 * build the URL from the server name, port and the "path" TXT property.
 */
package app.calibre.discovery

import javax.jmdns.JmDNS
import javax.jmdns.ServiceEvent
import javax.jmdns.ServiceListener
import kotlin.jvm.internal.Ref

internal class MdnsServiceListener(
    private val addedCounter: Ref.IntRef,
    private val serviceRegistry: JmDNS,
    private val resolvedCounter: Ref.IntRef,
    private val probeContext: CalibreDiscovery,
    private val results: ArrayList<Candidate>
) : ServiceListener {
    override fun serviceRemoved(event: ServiceEvent) = Unit

    override fun serviceAdded(event: ServiceEvent) {
        addedCounter.element++
        val info = serviceRegistry.getServiceInfo(event.type, event.name) ?: return
        // wait() needs the info's monitor to be held, so polling happens inside this block. The
        // loop waits at most about 6 seconds (30 × 200 ms). An interrupt only ends the current
        // wait, and the loop goes on to the next attempt.
        synchronized(info) {
            for (attempt in 0 until 30) {
                if (info.hasData()) break
                try { @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN") (info as java.lang.Object).wait(200) } catch (e: InterruptedException) { /* Wait interrupted */ }
            }
        }
    }

    override fun serviceResolved(event: ServiceEvent) {
        resolvedCounter.element++
        val info = event.info ?: return
        val rawHost = info.server
        // Trailing dots are stripped, so "shelf.local." becomes "shelf.local". A blank server name
        // gives null, and the service is then skipped.
        val host = rawHost?.let { it.trim().trim('.') }?.takeUnless { it.isBlank() }
        // Takes the first IPv4 address, falls back to the first IPv6 address, and may be null.
        val ipv4 = info.inet4Addresses.firstOrNull()?.hostAddress ?: info.inet6Addresses.firstOrNull()?.hostAddress
        if (host != null) {
            // A bare name such as "shelf" becomes "shelf.local". Any name that already contains a
            // dot is kept as it is.
            val hostname = if (host.endsWith(".local", ignoreCase = true) || host.contains(".")) host else "$host.local"
            val portResolved = info.port
            if (!host.isBlank() && portResolved > 0) {
                // Names that contain a colon are bracketed so that an IPv6-style host is valid in
                // the URL.
                val urlHostname = if (hostname.contains(":")) "[$hostname]" else hostname
                val path = probeContext.normalizePath(info.getPropertyString("path"))
                val baseUrl = "http://$urlHostname:$portResolved$path"
                val keys = info.propertyNames?.toList().orEmpty()
                val txt = if (keys.isEmpty()) "" else keys.joinToString(";") { key -> "$key=${info.getPropertyString(key)}" }
                mapOf(
                    "serviceName" to event.name,
                    "hostName" to host,
                    "ip" to ipv4,
                    "port" to portResolved,
                    "txt" to txt,
                    "basePathPrefix" to path,
                    "baseUrl" to baseUrl
                )
                results += Candidate(baseUrl, host, portResolved, ipv4)
            }
        }
    }
}
