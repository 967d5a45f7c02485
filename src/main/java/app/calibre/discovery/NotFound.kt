/*
 * A failed lookup, carrying Diagnostics that record what each probe attempted.
 */
package app.calibre.discovery

data class NotFound(
    val diagnostics: Diagnostics,
) : LookupResult()
