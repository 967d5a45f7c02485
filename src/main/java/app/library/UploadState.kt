package app.library

/** The state of an upload; Uploading while bytes are sent. */
sealed class UploadState
