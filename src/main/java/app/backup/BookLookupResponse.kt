/*
 * Pairs a lookup status with an optional result, which defaults to null.
 */
package app.backup

data class BookLookupResponse(
    val status: LookupStatus,
    val result: BookLookupResult? = null
)
