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
) {
    // DuplicateResolver's names for where the copy is kept and its "<hex>:<size>" fingerprint.
    val importSource get() = storageType
    val epubHash get() = importKey
}
