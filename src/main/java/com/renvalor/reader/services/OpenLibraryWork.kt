/*
 * Serializable work record holding an optional list of OpenLibraryLink entries.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

@Serializable
data class OpenLibraryWork(
    val links: List<OpenLibraryLink>? = null,
)
