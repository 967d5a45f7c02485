/*
 * Maps one Open Library document from JSON; every field defaults to null, so absent keys still
 * decode.
 */
package com.renvalor.reader.services

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName binds the snake_case JSON keys to camelCase properties.
 */
@Serializable
data class OpenLibraryDoc(
	val key: String? = null,
	val title: String? = null,
	@SerialName("author_name") val authorName: List<String>? = null,
	val subject: List<String>? = null,
	@SerialName("first_publish_year") val firstPublishYear: Int? = null,
	@SerialName("edition_key") val editionKey: List<String>? = null,
)
