/*
 * Serializable link pairing an optional title with an optional URL.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

@Serializable
data class OpenLibraryLink(
    val title: String? = null,
    val url: String? = null,
)
