package app.calibre.discovery

/**
 * Details on how a server lookup went; carried by [NotFound].
 */
data class Diagnostics(
    val mdnsAttempted: Boolean,
    val mdnsReason: String?,
    val mdnsEventsAdded: Int,
    val mdnsEventsResolved: Int,
    val mdnsBoundAddress: String?,
    val mdnsException: String?,
    val lanAttempted: Boolean,
    val lanReason: String?,
    val lanSubnetScanned: String?,
    val lanException: String?,
    val lastHttpException: String?,
    val wifiIpv4: String?,
    val activeTransport: String,
    val vpnActive: Boolean,
    val multicastLockAcquired: Boolean,
    val processBindSuccess: Boolean,
    val processWasAlreadyBound: Boolean,
    val elapsedMs: Long,
)
