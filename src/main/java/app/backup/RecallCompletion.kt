/*
 * Recall summary for a book; the summary-first constructor always sets isLocalPreview to false.
 */
package app.backup

data class RecallCompletion(
    val bookId: Long,
    val summary: String,
    val locator: String?,
    val isLocalPreview: Boolean,
) {
    constructor(summary: String, bookId: Long, locator: String?) : this(bookId, summary, locator, false)
}
