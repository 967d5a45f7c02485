/*
 * Result wrapper; an absent numFound decodes as zero, absent docs as empty.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

@Serializable
data class OpenLibraryResponse(
    val numFound: Int = 0,
    val docs: List<OpenLibraryDoc> = emptyList(),
)
