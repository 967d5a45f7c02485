package app.calibre.discovery

import java.net.Inet6Address
import java.net.InetAddress

/**
 * Rejects any address outside the local network before a Calibre connection is made.
 */
internal fun checkLanAddress(address: String) {
    // A failed check throws rather than returning, so a connection can't go ahead by mistake.
    if (!isLanAddress(address)) {
        throw SecurityException("Calibre connections only allowed to LAN addresses: $address")
    }
}

/** Whether every address of [host] is on this machine or the local network (private, link-local, fc00::/7); false when it can't be resolved. */
internal fun isLanAddress(host: String): Boolean = runCatching {
    InetAddress.getAllByName(host).all {
        it.isLoopbackAddress || it.isSiteLocalAddress || it.isLinkLocalAddress || (it is Inet6Address && (it.address[0].toInt() and 0xFE) == 0xFC)
    }
}.getOrDefault(false)
