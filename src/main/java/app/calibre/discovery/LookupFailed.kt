package app.calibre.discovery

/** A lookup that an exception ended; the diagnostics say which stages ran before it. */
data class LookupFailed(
    val diagnostics: Diagnostics,
    val error: Exception,
) : LookupResult()
