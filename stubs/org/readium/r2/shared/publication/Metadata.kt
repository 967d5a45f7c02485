// Replacement for Readium's toolkit (not served by any registry): a publication's metadata, as its
// package document gives it.
package org.readium.r2.shared.publication

import java.time.Instant

data class Metadata(
    val identifier: String? = null,
    val localizedTitle: LocalizedString? = null,
    val authors: List<Contributor> = emptyList(),
    val contributors: List<Contributor> = emptyList(),
    val publishers: List<Contributor> = emptyList(),
    val published: Instant? = null,
    val description: String? = null,
    val belongsToCollections: List<Collection> = emptyList(),
    val belongsToSeries: List<Collection> = emptyList(),
    /** Every other entry of the package's metadata, by name: meta elements and extra identifiers. */
    val otherMetadata: Map<String, Any> = emptyMap(),
) {
    val title: String? get() = localizedTitle?.string
}

data class LocalizedString(val string: String)

data class Contributor(val name: String)

/** A series or set that the publication belongs to, and its place there. */
data class Collection(val name: String?, val position: Double? = null)
