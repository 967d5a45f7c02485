/*
 * Turns the library's book list into the rows the library shows: single books and series groups.
 * With grouping off, each book is wrapped as a SingleBook in input order. Otherwise, books with a
 * non-blank seriesId are bundled into SagaGroups, each carrying a name, a latest access time, its
 * expansion flag and a sort mode. Books without a series stay single. The final order depends on
 * sortOrder: RECENTS interleaves groups and single books by time, while TITLE and AUTHOR list all
 * groups before all single books.
 */
package app.library

class BookGrouper(
    private val groupedState: GroupedLibraryState,
    private val lastReadTimes: Map<String, Long>,
    private val viewModel: LibraryViewModel
) {
    fun group(): List<ReaderBase> {
        val books = groupedState.books
        if (!groupedState.groupBySeries) return books.map { SingleBook(it) }

        // A null, empty or whitespace-only seriesId counts as no series, so such books never form
        // a group.
        val withSeries = books.filter { !it.seriesId.isNullOrBlank() }
        val withoutSeries = books.filter { it.seriesId.isNullOrBlank() }

        // Group by seriesId
        val grouped = withSeries.groupBy { it.seriesId!! }
        // groupBy keeps groups in the order their first book appears, and each group holds at
        // least one book.
        val sagas = grouped.map { (seriesId, seriesBooks) ->
            val seriesName = seriesBooks.firstNotNullOfOrNull { it.seriesName?.takeIf { name -> name.isNotBlank() } }
                ?: seriesBooks.firstOrNull()?.author?.takeIf { it.isNotBlank() }?.let { "$it Saga" }
                ?: "Saga"

            // A book's access time is its lastReadTime, or its addedTime if it was never read; the
            // group takes the largest.
            val mostRecentAccess = seriesBooks.maxOfOrNull { book ->
                book.lastReadTime ?: book.addedTime
            } ?: 0L

            // A mode stored for this series wins; otherwise RECENTS library order picks RECENTS,
            // and any other order picks SERIES_ORDER.
            val sortMode = groupedState.sagaSortModes[seriesId]
                ?: when (groupedState.sortOrder) {
                    SortOrder.RECENTS -> SagaSortMode.RECENTS
                    else -> SagaSortMode.SERIES_ORDER
                }

            val sortedBooks = when (sortMode) {
                // RECENTS mode orders members oldest-added first; sortedBy is stable, so equal
                // keys keep input order.
                SagaSortMode.RECENTS -> seriesBooks.sortedBy { it.addedTime }
                SagaSortMode.SERIES_ORDER -> seriesBooks.sortedBy { it.seriesIndex }
            }

            SagaGroup(
                seriesId = seriesId,
                seriesName = seriesName,
                books = sortedBooks,
                mostRecentRead = mostRecentAccess,
                isExpanded = seriesId in groupedState.expandedSagaIds,
                sortMode = sortMode
            )
        }

        val singleBooks = withoutSeries.map { SingleBook(it) }
        val result: List<ReaderBase> = when (groupedState.sortOrder) {
            SortOrder.RECENTS -> {
                val allItems = mutableListOf<Pair<ReaderBase, Long>>()
                for (saga in sagas) {
                    // Recorded times are keyed by series id; a missing entry counts as 0, which
                    // leaves mostRecentRead unchanged in the maxOf below.
                    val lastRead = lastReadTimes[saga.seriesId] ?: 0L
                    // Only collapsed sagas take their recorded read time into account
                    val accessTime = if (saga.isExpanded) {
                        saga.mostRecentRead
                    } else {
                        // Example: mostRecentRead 100 and recorded read time 250 gives 250
                        // while collapsed, but 100 once expanded.
                        maxOf(saga.mostRecentRead, lastRead)
                    }
                    allItems.add(saga to accessTime)
                }
                for (sb in singleBooks) {
                    // Single books use the same lastReadTime-or-addedTime rule as group members.
                    allItems.add(sb to (sb.book.lastReadTime ?: sb.book.addedTime))
                }
                // Newest first; the sort is stable, so on equal times groups stay ahead of single
                // books, since they were added first.
                allItems.sortedByDescending { it.second }.map { it.first }
            }
            // String comparison is case-sensitive, so "Zeta" sorts before "alpha".
            SortOrder.TITLE -> sagas.sortedBy { it.seriesName } + singleBooks.sortedBy { it.book.title }
            // A group's author key comes from the view model, not from the group's books directly.
            SortOrder.AUTHOR -> sagas.sortedBy { viewModel.sagaAuthor(it) } + singleBooks.sortedBy { it.book.author }
        }
        return result
    }
}
