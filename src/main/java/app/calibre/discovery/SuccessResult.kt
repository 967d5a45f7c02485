package app.calibre.discovery

/** Request succeeded; carries the resolved base URL, if any. */
data class SuccessResult(val resolvedBaseUrl: String?) : FeedResult() {
    /**
     * Prints "null" when no base URL was resolved.
     */
    override fun toString(): String = "Success(resolvedBaseUrl=$resolvedBaseUrl)"
}
