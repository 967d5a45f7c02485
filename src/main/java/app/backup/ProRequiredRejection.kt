/*
 * A lookup rejection carrying a message, printed as ProRequired(...).
 */
package app.backup

data class ProRequiredRejection(val message: String) : LookupRejection() {
    override fun toString(): String = "ProRequired(message=$message)"
}
