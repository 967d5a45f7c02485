/*
 * Pairs a word with its list of dictionary definitions.
 */
package app.backup

data class DictionaryEntry(
    val word: String,
    val definitions: List<Definition>
)
