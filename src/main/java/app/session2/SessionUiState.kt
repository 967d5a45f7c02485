package app.session2

/** What the app knows of the user's session and Pro status. */
data class SessionUiState(
    val isLoggedIn: Boolean = false,
    val isPro: Boolean = false,
    val isSyncing: Boolean = false,
    val isFounder: Boolean = false,
    val email: String? = null,
    val lastVerifiedAt: Long = 0L,
    val errorMessage: String? = null,
    val isRecentlyVerified: Boolean = false,
)
