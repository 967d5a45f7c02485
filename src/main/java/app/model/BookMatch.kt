package app.model

/** A series that a book seems to belong to, its place in it, and where that was found. */
data class BookMatch(
    val seriesName: String,
    val seriesIndex: Float?,
    val source: String,
)
