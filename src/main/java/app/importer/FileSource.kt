/*
 * Content source that refers to a file on local storage.
 */
package app.importer

import java.io.File

data class FileSource(@JvmField val file: File) : ContentSource()
