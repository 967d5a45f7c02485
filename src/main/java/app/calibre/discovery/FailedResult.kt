/*
 * A FeedResult for a failed request that holds its reason text.
 */
package app.calibre.discovery

/** Request failed. */
data class FailedResult(val reason: String) : FeedResult() {
    override fun toString(): String = "Failed(reason=$reason)"
}
