package app.book.model

/** A passage the user marked in a book. deletedAt is set once it is deleted (a tombstone). */
data class Highlight(
    val id: Long,
    val highlightUuid: String,
    val bookId: Long,
    val locator: String,
    val selectedText: String,
    val color: HighlightColor,
    val note: String?,
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long?,
)

enum class HighlightColor {
    YELLOW,
    GREEN,
    BLUE,
    PINK
}
