package app.backup

/**
 * Pairs a list of snippet strings with a totalChars count carried beside them.
 */
data class SnippetBatch(
    val snippets: List<String>,
    val totalChars: Int,
)
