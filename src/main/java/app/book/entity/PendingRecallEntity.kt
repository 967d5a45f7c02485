package app.book.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Sesión de lectura que aún no tiene recall realizado.
 */
@Entity(tableName = "pending_recalls", indices = [Index("bookId", unique = true)])
data class PendingRecallEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sessionId: Long,
    val bookId: Long,
    val bookTitle: String,
    val bookAuthor: String,
    val sessionText: String,
    val createdAt: Long
)
