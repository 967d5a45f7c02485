/*
 * Resolves a word to definitions: first an exact lookup in the keyword index, then a lookup
 * through the inflection table that maps the word to a base form, which is searched in the same
 * index.
 */
package app.backup

import android.content.Context

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SeriesRepository(val context: Context) {
  var keywordIndex: Map<String, List<Definition>>? = null
  var titleIndex: LinkedHashMap<String, String>? = null

  suspend fun findSeries(text: String): DictionaryEntry? {
    // When keywordIndex is null, the loader runs on the IO dispatcher.
    val loadedIndex = keywordIndex ?: withContext(Dispatchers.IO) { DictionaryLoader(this@SeriesRepository).invoke(this) }
    val cleaned = text.trim().lowercase()
    // Everything except lowercase letters and hyphens is removed, so " Don't! " becomes "dont".
    val clean = Pattern.compile("[^a-z-]").matcher(cleaned).replaceAll("")

    loadedIndex[clean]?.takeIf { it.isNotEmpty() }?.let {
      return DictionaryEntry(word = clean, definitions = it)
    }

    val loadedInflections = titleIndex ?: withContext(Dispatchers.IO) { InflectionsLoader(this@SeriesRepository).invoke(this) }
    val base = loadedInflections[clean]
    if (base != null) {
      // An empty definition list counts as no match, so the search falls through to a null result.
      loadedIndex[base]?.takeIf { it.isNotEmpty() }?.let {
        return DictionaryEntry(word = base, definitions = it)
      }
    }

    return null
  }
}
