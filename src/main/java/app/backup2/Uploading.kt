/*
 * Upload progress step: the bytes so far, and a total that is null when unknown.
 */
package app.backup2

data class Uploading(
    val bytes: Long,
    val totalBytes: Long?
) : BackupProgress()
