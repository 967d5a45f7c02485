package app.repo

/** One reading session of a book: where it started and ended, and its recap once summarized. */
data class ReadingSession(
    val id: Long,
    val bookId: Long,
    val startCfi: String,
    val endCfi: String,
    val startTime: Long,
    val endTime: Long?,
    val summary: String?,
    val summaryTitle: String?,
    val embedding: String?,
    val sessionText: String?
) {
    // The names that RecoverIncompleteSessions reads: the id, the text, and the places that it
    // hands to the context check (the start, and the end when there is one).
    val sessionId get() = id
    val text get() = sessionText
    val fallbackTitle get() = startCfi
    val title: String? get() = endCfi
}
