package app.backup

/** Where the recall queue stands: idle, holding queued recalls, sending one, or just done. */
enum class QueueStatus {
    IDLE,
    QUEUED,
    PROCESSING,
    COMPLETE
}

/** The queue's status, under the name that the reader's collector (ReaderStateCollector) reads. */
typealias RecallStatus = QueueStatus
