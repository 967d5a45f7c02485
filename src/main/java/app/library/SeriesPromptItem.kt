/*
 * Pairs a library book with an optional match suggestion, or null.
 */
package app.library

import app.model.BookMatch
import com.renvalor.reader.domain.model.Book

internal data class SeriesPromptItem(
    val book: Book,
    val suggestion: BookMatch?,
)
