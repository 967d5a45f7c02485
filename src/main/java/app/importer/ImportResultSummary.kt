/*
 * Per-book import result: id, title, author, ISBN, suggested series match, and duplicate and
 * rediscovered flags.
 */
package app.importer

import app.model.BookMatch

data class ImportResultSummary(
    val bookId: Long,
    val title: String,
    val author: String,
    val isbn: String?,
    val suggestedSeries: BookMatch?,
    val duplicate: Boolean,
    val rediscovered: Boolean
)
