package app.book.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "chapters",
    foreignKeys = [ForeignKey(
        entity = BookEntity::class,
        parentColumns = ["id"],
        childColumns = ["book_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [
        Index("href", name = "index_chapters_href"),
        Index("book_id", "chapter_idx")
    ]
)
/**
 * Deleting a book cascades to its chapters. The (book_id, chapter_idx) index is not unique, so
 * duplicate indexes per book are allowed. id 0 lets Room assign one. createdAt is milliseconds
 * taken when the object is built.
 */
data class ChapterEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "book_id") val bookId: Long,
    @ColumnInfo(name = "chapter_idx") val chapterIdx: Int,
    val href: String,
    val title: String?,
    @ColumnInfo(name = "text_sanitized") val textSanitized: String,
    @ColumnInfo(name = "text_len") val textLen: Int,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis()
)
