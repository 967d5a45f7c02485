package app.backup

/** What preparing a cloud restore ends with: RestoreStarted (applied at the next start), or why it was not. */
sealed class RestoreResult {
    object RestoreStarted : RestoreResult()
    object PaidOnly : RestoreResult()
    object LoginRequired : RestoreResult()
    object NewerVersion : RestoreResult()
    object OtherApp : RestoreResult()
    object Corrupted : RestoreResult()
    data class ErrorResult(val message: String, val exception: Exception?) : RestoreResult()
}
