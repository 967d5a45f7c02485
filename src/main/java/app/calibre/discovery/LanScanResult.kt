/*
 * Bundles a LAN scan's candidates, scanned subnet, error texts, reason and whether it ran.
 */
package app.calibre.discovery

internal data class LanScanResult(
    val candidates: List<Candidate>,
    val subnetScanned: String?,
    val exception: String?,
    val lastHttpException: String?,
    val reason: String?,
    val attempted: Boolean,
) {
    companion object
}
