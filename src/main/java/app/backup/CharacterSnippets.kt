/*
 * Groups snippets from the current book and, in insertion order, from earlier books.
 */
package app.backup

data class CharacterSnippets(
    val currentBookSnippets: List<String>,
    val previousBooksSnippets: LinkedHashMap<String, List<String>>,
    val seriesName: String?
)
