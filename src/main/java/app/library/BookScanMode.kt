package app.library

/** What the series dialog is for: the queue of imported books that wait for a saga, or one book's series. */
enum class BookScanMode {
    PENDING_REVIEW,
    BOOK_SETTINGS,
}
