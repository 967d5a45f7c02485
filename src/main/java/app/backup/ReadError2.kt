/*
 * Error outcome of a read, holding a message and an optional exception.
 */
package app.backup

data class ReadError2(
    val message: String,
    val exception: Exception? = null,
) : ReadResult() {
    override fun toString(): String = "Error(message=$message, exception=$exception)"
}
