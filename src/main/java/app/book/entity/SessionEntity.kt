/*
 * Room entity for reading sessions that stores CFI positions, timestamps and optional summary
 * fields, and maps each row to a ReadingSession.
 */
package app.book.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.repo.ReadingSession

/**
 * bookId has no foreign key, so deleting a book leaves its sessions in place.
 */
@Entity(
    tableName = "reading_sessions"
)
/**
 * With id 0 Room generates the key on insert; endTime and the four text fields default to null.
 */
data class SessionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,

    val bookId: Long,
    val startCfi: String,
    val endCfi: String,
    val startTime: Long,
    val endTime: Long? = null,

    val summary: String? = null,
    val summaryTitle: String? = null,
    val embedding: String? = null,
    val sessionText: String? = null
) {
    /**
     * Copies each column by name into ReadingSession without converting values.
     */
    fun toModel(): ReadingSession =
        ReadingSession(
            id = id,
            bookId = bookId,
            startCfi = startCfi,
            endCfi = endCfi,
            startTime = startTime,
            endTime = endTime,
            summary = summary,
            summaryTitle = summaryTitle,
            embedding = embedding,
            sessionText = sessionText
        )

    companion object
}
