/*
 * CoroutineUtils case carrying URIs, an openAfterImport flag and an optional callback taking a
 * Long.
 */
package app.library

data class Uris(val uris: List<android.net.Uri>, val openAfterImport: Boolean, val onFirstImported: ((Long) -> Unit)?) : CoroutineUtils()
