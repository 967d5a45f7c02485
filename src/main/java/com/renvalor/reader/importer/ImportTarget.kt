/*
 * Describes one file to import, in a serializable form. Construction throws
 * IllegalArgumentException unless a URI or a file path is given; every other field has a default.
 */
package com.renvalor.reader.importer

import kotlinx.serialization.Serializable

@Serializable
data class ImportTarget(
    val uri: String? = null,
    val filePath: String? = null,
    val displayName: String? = null,
    val sizeBytes: Long? = null,
    val lastModified: Long? = null,
    val calibreBookId: String? = null,
    val forceCopy: Boolean = false
) {
    init {
        require(uri != null || filePath != null) {
            "ImportTarget must have either a uri or filePath"
        }
    }
}
