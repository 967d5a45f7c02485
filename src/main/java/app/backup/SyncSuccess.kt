/*
 * Successful SyncResult with its stats and whether upload and download occurred.
 */
package app.backup

data class Success(
    val stats: SyncStats,
    val uploaded: Boolean,
    val downloaded: Boolean,
) : SyncResult()
