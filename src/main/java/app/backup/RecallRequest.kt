/*
 * One session's text, book details, optional CFI bounds, prior recap and verbosity for a recall.
 */
package app.backup

data class RecallRequest(
    val sessionId: Long,
    val bookId: Long,
    val bookTitle: String,
    val bookAuthor: String,
    val sessionText: String,
    val cfiStart: String?,
    val cfiEnd: String?,
    val previousRecap: String?,
    val verbosity: String?
)
