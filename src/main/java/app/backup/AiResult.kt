/*
 * Bundles a response string with optional title, note, request id and entitlement.
 */
package app.backup

data class AIResult(
    val response: String,
    val title: String?,
    val contextNote: String?,
    val requestId: String?,
    val entitlement: SessionUpdate?
)
