package app.backup

/** The Pro status that the AI service reports with an answer, and when it was verified. */
data class SessionUpdate(
    val plan: Long,
    val verified: Boolean,
)
