/*
 * A failed lookup outcome with a message and an optional causing exception.
 */
package app.backup

data class LookupFailure(
    val message: String,
    val exception: Exception?
) : LookupOutcome() {
    override fun toString(): String = "Error(message=$message, exception=$exception)"
}
