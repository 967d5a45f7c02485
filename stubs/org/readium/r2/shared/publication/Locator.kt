// Replacement for Readium's toolkit (not served by any registry): a position in a publication, as
// the JSON that the app stores.
package org.readium.r2.shared.publication

import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

data class Locator(
    val href: Url,
    val mediaType: MediaType,
    val title: String? = null,
    val locations: Locations = Locations(),
    val text: Text = Text(),
) {
    /**
     * Only these four keys are kept; Readium's Locations also keeps any other location keys in
     * otherLocations, which this stub drops.
     */
    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null,
    ) {
        fun toJSON(): JSONObject = JSONObject().apply {
            if (fragments.isNotEmpty()) put("fragments", JSONArray(fragments))
            progression?.let { put("progression", it) }
            position?.let { put("position", it) }
            totalProgression?.let { put("totalProgression", it) }
        }
    }

    data class Text(val before: String? = null, val highlight: String? = null, val after: String? = null) {
        fun toJSON(): JSONObject = JSONObject().apply {
            before?.let { put("before", it) }
            highlight?.let { put("highlight", it) }
            after?.let { put("after", it) }
        }
    }

    /**
     * This stub always writes "locations" and "text", even as empty objects, unlike Readium, which
     * leaves either out when it is empty.
     */
    fun toJSON(): JSONObject = JSONObject().apply {
        put("href", href.toString())
        put("type", mediaType.toString())
        title?.let { put("title", it) }
        put("locations", locations.toJSON())
        put("text", text.toJSON())
    }

    companion object {
        /** Null when the JSON has no href or no type. */
        fun fromJSON(json: JSONObject?): Locator? {
            val href = json?.optString("href")?.takeIf { it.isNotEmpty() } ?: return null
            val type = json.optString("type").takeIf { it.isNotEmpty() } ?: return null
            val locations = json.optJSONObject("locations") ?: JSONObject()
            val text = json.optJSONObject("text") ?: JSONObject()
            val fragments = locations.optJSONArray("fragments")
            return Locator(
                href = Url(href),
                mediaType = MediaType(type),
                title = json.optString("title").takeIf { it.isNotEmpty() },
                locations = Locations(
                    fragments = List(fragments?.length() ?: 0) { fragments!!.getString(it) },
                    progression = locations.optDouble("progression").takeUnless { it.isNaN() },
                    position = if (locations.has("position")) locations.getInt("position") else null,
                    totalProgression = locations.optDouble("totalProgression").takeUnless { it.isNaN() },
                ),
                text = Text(
                    text.optString("before").takeIf { it.isNotEmpty() },
                    text.optString("highlight").takeIf { it.isNotEmpty() },
                    text.optString("after").takeIf { it.isNotEmpty() },
                ),
            )
        }
    }
}
