package app.backup

/** What RecallSummarizer finds in a session's text: its key sentences and the bullets made of them. */
data class RecallSummary(
    val keySentences: List<String>,
    val bullets: List<String>,
)
