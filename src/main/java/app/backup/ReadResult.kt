package app.backup

/** The result of reading a publication resource; ReadError2 when it failed. */
sealed class ReadResult
