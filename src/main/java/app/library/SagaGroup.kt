package app.library

import com.renvalor.reader.domain.model.Book

/**
 * A group of books belonging to the same series/saga.
 */
data class SagaGroup(
    val seriesId: String,
    val seriesName: String,
    val books: List<Book>,
    val mostRecentRead: Long,
    val isExpanded: Boolean,
    val sortMode: SagaSortMode,
) : LibraryItem()
