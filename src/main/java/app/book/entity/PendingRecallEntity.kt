package app.book.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Sesión de lectura que aún no tiene recall realizado.
 */
@Entity(tableName = "pending_recall")
data class PendingRecallEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    @ColumnInfo(name = "session_id") val sessionId: Long,
    @ColumnInfo(name = "book_id") val bookId: Long,
    @ColumnInfo(name = "book_title") val bookTitle: String,
    @ColumnInfo(name = "book_author") val bookAuthor: String,
    @ColumnInfo(name = "session_text") val sessionText: String,
    @ColumnInfo(name = "created_at") val createdAt: Long
)
