package com.renvalor.reader.domain.model

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Page-layout preferences. Every nullable value is optional (`null` = the engine's own
 * default) so an unset setting never overrides the engine.
 *
 * `hyphenate`/`ligatures` are tri-state (an on/off override vs. engine default) and stay
 * nullable; [publisherStyles] and [textAlign] are non-null with defaults, so a stored blob
 * missing these keys still decodes (see [fromJsonString]).
 */
@Serializable
data class LayoutPreferences(
    val lineHeight: Float? = null,
    val wordSpacing: Float? = null,
    val letterSpacing: Float? = null,
    val paragraphSpacing: Float? = null,
    val paragraphIndent: Float? = null,
    val pageMargins: Float? = null,
    val verticalMargins: Float? = null,
    val topMargin: Float? = null,
    val bottomMargin: Float? = null,
    val hyphenate: Boolean? = null,
    val ligatures: Boolean? = null,
    /** Whether the publisher's own stylesheet is in force; defaults to `false`. */
    val publisherStyles: Boolean = false,
    val textAlign: LayoutTextAlign = LayoutTextAlign.AUTO,
) {
    /** Clamp each numeric value into its allowed range, so a tampered or corrupt blob stays
     *  harmless. `hyphenate`/`ligatures`/`publisherStyles`/`textAlign` are left untouched. */
    fun normalized(): LayoutPreferences = copy(
        lineHeight = lineHeight?.coerceIn(1.0f, 2.0f),
        wordSpacing = wordSpacing?.coerceIn(0.0f, 0.5f),
        letterSpacing = letterSpacing?.coerceIn(0.0f, 0.2f),
        paragraphSpacing = paragraphSpacing?.coerceIn(0.0f, 2.0f),
        paragraphIndent = paragraphIndent?.coerceIn(0.0f, 2.0f),
        pageMargins = pageMargins?.coerceIn(0.5f, 2.5f),
        verticalMargins = verticalMargins?.coerceIn(0.0f, 5.0f),
        topMargin = topMargin?.coerceIn(0.0f, 5.0f),
        bottomMargin = bottomMargin?.coerceIn(0.0f, 5.0f),
    )

    /** `null` when these preferences equal [DEFAULT]; otherwise the JSON encoding. */
    fun toJsonString(): String? =
        if (this == DEFAULT) null else json.encodeToString(serializer(), this)

    companion object {
        // Data-class equality against this instance decides whether toJsonString stores anything.
        val DEFAULT = LayoutPreferences()

        /** Decode a stored blob, tolerating null/blank/corrupt JSON (→ [DEFAULT]). */
        fun fromJsonString(s: String?): LayoutPreferences {
            // Null or blank input maps to DEFAULT, mirroring toJsonString returning null for
            // DEFAULT.
            if (s.isNullOrBlank()) return DEFAULT
            return try {
                // Decoded values are clamped before use, so a stored lineHeight of 3.0 comes back
                // as 2.0.
                json.decodeFromString(serializer(), s).normalized()
            } catch (_: SerializationException) {
                DEFAULT
            } catch (_: IllegalArgumentException) {
                // Any other IllegalArgumentException raised while decoding also yields DEFAULT
                // instead of propagating.
                DEFAULT
            }
        }

        // One instance serves encoding and decoding; with encodeDefaults left false,
        // default-valued fields are omitted from the output.
        private val json = Json {
            ignoreUnknownKeys = true   // a blob with unknown keys still decodes
        }
    }
}
