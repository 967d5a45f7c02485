/*
 * Failed backup result carrying a message and an optional exception.
 */
package app.backup

data class Error(
    val message: String,
    val exception: Exception?
) : BackupResult()
