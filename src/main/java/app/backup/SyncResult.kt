package app.backup

/** What one sync of the slot ends with: Success (SyncSuccess.kt), or why it did not run or failed. */
sealed class SyncResult

object SyncNotLoggedIn : SyncResult()

object SyncProRequired : SyncResult()

data class SyncError(val message: String, val exception: Exception? = null) : SyncResult()

/** What a sync changed here: books and highlights added, updated, deleted, and merged with the cloud's. */
data class SyncStats(val added: Int = 0, val updated: Int = 0, val deleted: Int = 0, val merged: Int = 0)
