package app.book.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.book.model.RecallSummaryText

/**
 * book_id is indexed but has no foreign key, so deleting a book leaves its sessions in place.
 */
@Entity(
    tableName = "sessions",
    indices = [Index("book_id")]
)
data class SessionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,

    @ColumnInfo(name = "book_id") val bookId: Long,
    @ColumnInfo(name = "start_cfi") val startCfi: String,
    @ColumnInfo(name = "end_cfi") val endCfi: String,
    @ColumnInfo(name = "start_time") val startTime: Long,
    @ColumnInfo(name = "end_time") val endTime: Long?,

    @ColumnInfo(name = "summary") val summary: String?,
    @ColumnInfo(name = "summary_title") val summaryTitle: String?,
    @ColumnInfo(name = "embedding") val embedding: String?,
    @ColumnInfo(name = "session_text") val sessionText: String?
) {
    /**
     * Every column is copied one to one. A column added to the entity must also be passed here, or
     * the model never sees it.
     */
    fun toModel(): RecallSummaryText =
        RecallSummaryText(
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
