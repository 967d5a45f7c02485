/*
 * Carries one hit of ChapterDao's searchChapters queries, mapped by column name from their SELECT
 * aliases; rank is minus the matched-term count, so lower ranks sort first.
 */
package app.book.entity

import androidx.room.ColumnInfo

data class ChapterSearchRow(
    @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "bookId") val bookId: Long,
    @ColumnInfo(name = "chapterIdx") val chapterIdx: Int,
    @ColumnInfo(name = "href") val href: String,
    @ColumnInfo(name = "title") val title: String?,
    @ColumnInfo(name = "textSanitized") val textSanitized: String,
    @ColumnInfo(name = "textLen") val textLen: Int,
    @ColumnInfo(name = "rank") val rank: Double
)
