/*
 * Five free-text library filters. A filter holding only spaces counts as unset in isEmpty.
 */
package app.library

data class LibraryFilters(
    val saga: String = "",
    val author: String = "",
    val title: String = "",
    val publisher: String = "",
    val year: String = "",
) {
    val isEmpty: Boolean
        get() = listOf(saga, author, title, publisher, year).all { it.isBlank() }
}
