package app.library

/** The library's order: most recently read first, or by title, or by author. */
enum class SortOrder {
    RECENTS,
    TITLE,
    AUTHOR
}
