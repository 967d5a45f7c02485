package app.backup

import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Loads the inflection table (inflected form -> base term) from the "inflections.json" asset,
 * a flat JSON object such as {"running": "run", "mice": "mouse"}, and caches it in
 * [SeriesRepository.titleIndex]. A missing asset or malformed JSON yields an empty map and leaves
 * the cache unset.
 */
class InflectionsLoader(val loader: SeriesRepository) :
    suspend (CoroutineScope) -> Map<String, String> {

    override suspend fun invoke(scope: CoroutineScope): Map<String, String> {
        return try {
            val json = loader.context.assets.open("inflections.json")
                .bufferedReader()
                .use { it.readText() }

            val obj = JSONObject(json)
            val result = LinkedHashMap<String, String>()

            for (key in obj.keys()) {
                val base = obj.optString(key, "")
                if (base.isNotEmpty()) {
                    result[key.lowercase(Locale.ROOT)] = base.lowercase(Locale.ROOT)
                }
            }

            // Assigned only after a full parse, so a failure leaves titleIndex unchanged.
            loader.titleIndex = result
            result
        } catch (_: Exception) {
            emptyMap()
        }
    }
}
