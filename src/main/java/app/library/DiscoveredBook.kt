/*
 * Holds the path, name, size and modification time of one found book file.
 */
package app.library

data class DiscoveredBook(
    val path: String,
    val name: String,
    val size: Long,
    val lastModified: Long,
)
