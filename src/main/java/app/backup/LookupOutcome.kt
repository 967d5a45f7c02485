package app.backup

/** What deleting a cloud backup ends with: Success, NotLoggedIn, or a LookupFailure. */
sealed class LookupOutcome {
    object Success : LookupOutcome()
    object NotLoggedIn : LookupOutcome()
}
