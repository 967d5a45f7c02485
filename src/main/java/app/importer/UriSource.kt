/*
 * Content source that refers to its data by an Android Uri.
 */
package app.importer

import android.net.Uri

data class UriSource(@JvmField val uri: Uri) : ContentSource()
