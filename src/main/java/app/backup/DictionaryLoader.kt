/*
 * Reads the dictionary.json asset into a map from lowercased word to its definitions, stores that
 * map on the repository's keywordIndex, then returns it.
 */
package app.backup

import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class DictionaryLoader(val loader: SeriesRepository) :
    suspend (CoroutineScope) -> Map<String, List<Definition>> {

    override suspend fun invoke(scope: CoroutineScope): Map<String, List<Definition>> {
        return try {
            val json = loader.context.assets.open("dictionary.json")
                .bufferedReader()
                .use { it.readText() }

            val obj = JSONObject(json)
            val result = mutableMapOf<String, List<Definition>>()

            for (key in obj.keys()) {
                val arr = obj.getJSONArray(key)
                val list = mutableListOf<Definition>()
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    // Missing "pos" or "def" fields become empty strings instead of failing.
                    list += Definition(
                        partOfSpeech = o.optString("pos", ""),
                        meaning = o.optString("def", "")
                    )
                }
                // Keys that differ only in case collapse into one entry, and the key read later
                // replaces the earlier one.
                result[key.lowercase(Locale.ROOT)] = list
            }

            loader.keywordIndex = result
            result
        } catch (_: Exception) {
            emptyMap()
        }
    }
}
