package app.calibre.discovery

/** How a Calibre server was found: the cached address, mDNS, or a scan of the LAN. */
enum class ProbeMethod {
    CACHED,
    MDNS,
    LAN_SCAN
}
