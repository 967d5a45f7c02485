package app.backup

/**
 * lexicalTokens is a set, so a repeated string counts only once.
 */
data class SentenceScore(
    val sentence: String,
    val score: Double,
    val lexicalTokens: Set<String>,
    val causalityBoost: Boolean,
    val index: Int,
)
