package app.backup

/**
 * Holds one scored snippet text with its chapter id and index and a definition flag.
 */
data class SnippetCandidate(
    val chapterId: Long,
    val chapterIdx: Int,
    val text: String,
    val score: Double,
    val isDefinition: Boolean,
)
