package app.backup

/** What one cloud backup run ends with: BackupSuccess, ErrorResult, or one of the skips below. */
sealed class BackupResult {
    object NotPro : BackupResult()
    object NotLoggedIn : BackupResult()
    object InProgress : BackupResult()
}
