/*
 * Records the mDNS stage outcome: candidates, added and resolved event counts, bind and
 * multicast-lock state, error text, reason and whether it ran.
 */
package app.calibre.discovery

internal data class MdnsStageResult(
    val candidates: List<Candidate>,
    val eventsAdded: Int,
    val eventsResolved: Int,
    val exception: String?,
    val boundAddress: String?,
    val processBindSuccess: Boolean,
    val processWasAlreadyBound: Boolean,
    val multicastLockAcquired: Boolean,
    val reason: String?,
    val attempted: Boolean,
) {
    companion object
}
