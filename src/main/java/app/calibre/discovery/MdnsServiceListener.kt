package app.calibre.discovery

import kotlin.jvm.internal.Ref

internal class MdnsServiceListener(
    private val addedCounter: Ref.IntRef,
    private val serviceRegistry: n8.M_2,
    private val resolvedCounter: Ref.IntRef,
    private val probeContext: CalibreDiscovery,
    private val results: ArrayList<Candidate>
) : m8.e_2 {
    override fun b(event: n8.S_2) = Unit

    /**
     * This callback blocks until info.j() is true or 30 waits of 200 ms, about 6 s, have passed.
     * Interruptions are swallowed and the loop continues.
     */
    override fun c(event: n8.S_2) {
        addedCounter.element++
        val info = serviceRegistry.d0(event.v, event.w, "")
        // wait() must hold info's monitor, or it throws IllegalMonitorStateException.
        synchronized(info) {
            for (attempt in 0 until 30) {
                if (info.j()) break
                try { @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN") (info as java.lang.Object).wait(200) } catch (e: InterruptedException) { /* Wait interrupted */ }
            }
        }
    }

    override fun a(event: n8.S_2) {
        resolvedCounter.element++
        val info = event.x ?: return
        val rawHost = info.f()
        // Whitespace and edge dots are stripped, so " nas. " becomes "nas". A blank result yields
        // no candidate.
        val host = rawHost?.let { it.trim().trim('.') }?.takeUnless { it.isBlank() }
        val ipv4 = info.a().firstOrNull()?.hostAddress ?: info.b().firstOrNull()?.hostAddress
        if (host != null) {
            // A bare name gains ".local", so "nas" becomes "nas.local"; dotted names pass through
            // unchanged.
            val hostname = if (host.endsWith(".local", ignoreCase = true) || host.contains(".")) host else "$host.local"
            val portResolved = (info as n8.U_2).B
            // A port of 0 or less yields no candidate.
            if (!host.isBlank() && portResolved > 0) {
                // Hosts containing a colon are bracketed, as URLs require for IPv6 literals.
                val urlHostname = if (hostname.contains(":")) "[$hostname]" else hostname
                val path = CalibreDiscovery.normalizePath(info.d("path"))
                val baseUrl = "http://$urlHostname:$portResolved$path"
                val keys = info.o()?.keys?.toList().orEmpty()
                val txt = if (keys.isEmpty()) "" else keys.joinToString(";") { key -> "$key=${info.d(key)}" }
                mapOf(
                    "serviceName" to event.w,
                    "hostName" to host,
                    "ip" to ipv4,
                    "port" to portResolved,
                    "txt" to txt,
                    "basePathPrefix" to path,
                    "baseUrl" to baseUrl
                )
                results += Candidate(portResolved, baseUrl, host, ipv4)
            }
        }
    }
}
