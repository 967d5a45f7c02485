/*
 * A failed backup result with a message and an optional cause.
 */
package app.backup

data class ErrorResult(
    val message: String,
    val exception: Exception?,
) : BackupResult() {
    override fun toString(): String = "Error(message=$message, exception=$exception)"
}
