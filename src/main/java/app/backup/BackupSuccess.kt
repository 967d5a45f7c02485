/*
 * A successful backup result carrying its ID, printed as Success(backupId=...).
 */
package app.backup

data class BackupSuccess(
    val backupId: String,
) : BackupResult() {
    override fun toString(): String = "Success(backupId=$backupId)"
}
