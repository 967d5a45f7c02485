package app.library

/** How the books of one saga are ordered: most recently read first, or by series index. */
enum class SagaSortMode {
    RECENTS,
    SERIES_ORDER
}
