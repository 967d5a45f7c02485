package app.backup

/** Where the recall queue stands: idle, holding queued recalls, sending one, or just done. */
enum class QueueStatus {
    IDLE,
    QUEUED,
    PROCESSING,
    COMPLETE
}
