/*
 * Immutable input for BookGrouper: books plus sorting, grouping, expansion and per-series mode
 * choices.
 */
package app.library

import com.renvalor.reader.domain.model.Book

data class GroupedLibraryState(
    val books: List<Book>,
    val sortOrder: SortOrder,
    val groupBySeries: Boolean,
    val expandedSagaIds: Set<String>,
    val sagaSortModes: Map<String, SagaSortMode>
)
