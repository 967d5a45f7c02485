package app.book.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "chapters",
    indices = [
        Index("bookId", "chapterIdx", name = "index_chapters_bookId_chapterIdx", unique = true),
        Index("bookId", "href", name = "index_chapters_bookId_href", unique = true)
    ]
)
/**
 * One chapter's sanitized text, indexed by chapters_fts. A book holds each chapterIdx and each href
 * once. id 0 lets SQLite assign one. createdAt is milliseconds taken when the object is built.
 */
data class ChapterEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val bookId: Long,
    val chapterIdx: Int,
    val href: String,
    val title: String?,
    val textSanitized: String,
    val textLen: Int,
    val createdAt: Long = System.currentTimeMillis()
)
