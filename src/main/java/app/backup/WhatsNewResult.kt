/*
 * A trimmed, non-empty what's-new entry; its id is stored once seen.
 */
package app.backup

data class WhatsNewResult(
    val id: String,
    val title: String,
    val body: String,
)
