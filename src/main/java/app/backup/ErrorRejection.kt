/*
 * A lookup rejection carrying an error message, printed as Error(...).
 */
package app.backup

data class ErrorRejection(val message: String) : LookupRejection() {
    override fun toString(): String = "Error(message=$message)"
}
