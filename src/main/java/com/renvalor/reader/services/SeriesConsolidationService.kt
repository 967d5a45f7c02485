/*
 * Defines the kotlinx.serialization payloads for series consolidation: a request made of books,
 * known series and already linked books, and a response made of per-file series assignments or
 * error details, with @SerialName mapping Kotlin property names to snake_case JSON keys.
 */
package com.renvalor.reader.services

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Series consolidation. Takes book metadata and returns series assignments. */
open class SeriesConsolidationService(
    urlOverride: String? = null,
) {

    /**
     * Top-level request body; because linkedBooks has an empty-list default, decoding accepts JSON
     * that has no linked_books key.
     */
    @Serializable
    data class ConsolidateRequest(
        val books: List<BookInput>,
        @SerialName("existing_series") val existingSeries: List<ExistingSeriesInput>,
        @SerialName("linked_books") val linkedBooks: List<LinkedBookContext> = emptyList(),
    )

    /**
     * One book keyed by fileId, with meta left null when no metadata is supplied; SeriesAssignment
     * reports its result under the same fileId field.
     */
    @Serializable
    data class BookInput(
        @SerialName("file_id") val fileId: Long,
        val filename: String,
        val meta: BookMeta? = null,
    )

    /**
     * Every field has a default, with absent scalars decoding to null and absent lists to empty,
     * so a book with partial metadata still decodes.
     */
    @Serializable
    data class BookMeta(
        val title: String? = null,
        val author: String? = null,
        val identifiers: List<String> = emptyList(),
        val publisher: String? = null,
        @SerialName("epub3_collection") val epub3Collection: String? = null,
        @SerialName("calibre_series") val calibreSeries: String? = null,
        @SerialName("calibre_series_index") val calibreSeriesIndex: Float? = null,
        @SerialName("toc_titles") val tocTitles: List<String> = emptyList(),
        @SerialName("spine_paths") val spinePaths: List<String> = emptyList(),
        @SerialName("front_matter_hits") val frontMatterHits: List<FrontMatterHitInput> = emptyList(),
    )

    @Serializable
    data class FrontMatterHitInput(val text: String, val href: String)

    @Serializable
    data class ExistingSeriesInput(
        val id: Long,
        @SerialName("display_name") val displayName: String,
        @SerialName("series_key") val seriesKey: String,
    )

    @Serializable
    data class LinkedBookContext(
        val title: String,
        val author: String? = null,
        @SerialName("series_id") val seriesId: Long,
        @SerialName("series_name") val seriesName: String,
    )

    /**
     * assignments, error and code are all nullable, so callers must check which of them a given
     * response actually carries.
     */
    @Serializable
    data class ConsolidateResponse(
        val assignments: List<SeriesAssignment>? = null,
        val error: String? = null,
        val code: String? = null,
    )

    /**
     * seriesId, seriesName and seriesIndex may each be null, while confidence is always required.
     */
    @Serializable
    data class SeriesAssignment(
        @SerialName("file_id") val fileId: Long,
        @SerialName("series_id") val seriesId: Long? = null,
        @SerialName("series_name") val seriesName: String? = null,
        @SerialName("series_index") val seriesIndex: Float? = null,
        val confidence: Float,
    )
}
