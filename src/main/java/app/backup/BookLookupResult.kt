/*
 * Holds a book's series name and index, its title and its authors.
 */
package app.backup

data class BookLookupResult(
    val seriesName: String?,
    val seriesIndex: Float?,
    val title: String?,
    val authors: List<String>
)
