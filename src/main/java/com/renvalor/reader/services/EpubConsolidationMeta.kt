/*
 * Holds serializable book metadata, including series details, table-of-contents titles, spine
 * paths and front-matter hits.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

/**
 * Title and author have no defaults, so callers must pass them, even as null.
 */
@Serializable
data class EpubConsolidationMeta(
	val title: String?,
	val author: String?,
	val identifiers: List<String> = emptyList(),
	val publisher: String? = null,
	val epub3Collection: String? = null,
	val calibreSeries: String? = null,
	val calibreSeriesIndex: Float? = null,
	val tocTitles: List<String> = emptyList(),
	val spinePaths: List<String> = emptyList(),
	val frontMatterHits: List<FrontMatterHit> = emptyList(),
)
