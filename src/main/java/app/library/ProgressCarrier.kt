package app.library

/** The progress of a download of books from Calibre, shown on the library screen. */
sealed class ProgressCarrier

/** Nothing is being downloaded. */
object Idle : ProgressCarrier()

/** Book [index] of [totalBooks] is downloading: [current] of [total] bytes (null while unknown). */
data class BookDetails(val index: Int, val totalBooks: Int, val title: String, val current: Long, val total: Long?) : ProgressCarrier()

/** [total] books were downloaded. */
data class Completed(val total: Int) : ProgressCarrier()

/** The download failed. */
data class Failed(val message: String) : ProgressCarrier()
