/*
 * Snapshot of a recall queue: status, pending count, current book, and the last completed result
 * or error.
 */
package app.backup

data class RecallQueueState(
    val status: QueueStatus,
    val pendingCount: Int,
    val currentBookId: Long?,
    val lastCompletedBookId: Long?,
    val lastCompletedSummary: String?,
    val lastCompletedLocator: String?,
    val errorMessage: String?,
    val lastCompletedIsLocal: Boolean
)
