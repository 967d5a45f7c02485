package app.reader

/**
 * Request to explain [text].
 */
data class Explain(
    val text: String,
    val bId: Long
) : TimestampedBase(bId)
