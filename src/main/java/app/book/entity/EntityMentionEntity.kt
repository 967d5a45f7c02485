/*
 * Maps a row with snake_case columns such as book_id and mention_count onto a name's per-book
 * mention count and chapter span.
 */
package app.book.entity

import androidx.room.ColumnInfo

data class EntityMentionEntity(
    val id: Long,
    @ColumnInfo(name = "book_id") val bookId: Long,
    val name: String,
    @ColumnInfo(name = "mention_count") val mentionCount: Int,
    @ColumnInfo(name = "first_chapter_idx") val firstChapterIdx: Int,
    @ColumnInfo(name = "last_chapter_idx") val lastChapterIdx: Int
)
