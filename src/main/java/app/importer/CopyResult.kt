package app.importer

import storage.ImportSource

/**
 * Only fileUri is nullable; every other field is required.
 */
data class CopyResult(
    val source: ContentSource,
    val filePath: String,
    val fileUri: String?,
    val storageType: ImportSource,
    val importKey: String,
    val fileBaseName: String
)
