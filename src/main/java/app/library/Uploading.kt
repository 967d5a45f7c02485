/*
 * An UploadState case holding a byte count and a total that may be null.
 */
package app.library

data class Uploading(val bytes: Long, val totalBytes: Long?) : UploadState()
