package app.backup

/**
 * The stage a "who is" lookup has reached: the current book, the series' recalls, then the
 * earlier books of the series. The reader picks its status message by ordinal, so keep this order.
 */
enum class ChapterIndexStatus {
    CURRENT_BOOK,
    SERIES_RECALL,
    PREVIOUS_SERIES_BOOKS
}

/** The look-up's stage, under the name that the reader's delayed phase update (updatePhaseAfterDelay) takes. */
typealias PhaseItem = ChapterIndexStatus

/** The look-up's stage, as ReaderEventHandler hands it on to the reader (setPhaseDebounced). */
typealias ReaderPhase = ChapterIndexStatus
