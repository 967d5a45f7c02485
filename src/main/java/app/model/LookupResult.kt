package app.model

import app.backup.LookupStatus

/** The series match that a metadata lookup found, if any, and how the lookup ended. */
data class LookupResult(
    val match: BookMatch?,
    val status: LookupStatus,
)
