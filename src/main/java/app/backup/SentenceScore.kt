package app.backup

/**
 * vector is a set, so a repeated string counts only once.
 */
data class SentenceScore(
    val sentence: String,
    val score: Double,
    val vector: Set<String>,
    val hasCausation: Boolean,
    val originalIndex: Int,
)
