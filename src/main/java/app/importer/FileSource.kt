package app.importer

import java.io.File

/**
 * ContentSource variant backed by a local File rather than a Uri.
 */
data class FileSource(val file: File) : ContentSource()
