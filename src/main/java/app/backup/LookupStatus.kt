package app.backup

/** How a book metadata lookup ended. */
enum class LookupStatus {
    SUCCESS,
    NO_MATCH,
    NETWORK_ERROR
}
