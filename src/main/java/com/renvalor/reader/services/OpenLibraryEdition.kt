/*
 * Serializable edition record; missing series or title decode as null.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

@Serializable
data class OpenLibraryEdition(
    val series: List<String>? = null,
    val title: String? = null,
)
