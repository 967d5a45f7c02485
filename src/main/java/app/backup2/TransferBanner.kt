/*
 * Carries a transfer's title, verb, bytes and an optional totalBytes.
 */
package app.backup2

data class TransferBanner(
    val title: String,
    val bytes: Long,
    val totalBytes: Long?,
    val verb: String,
)
