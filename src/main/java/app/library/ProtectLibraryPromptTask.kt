package app.library

class ProtectLibraryPromptTask(
    private val viewModel: LibraryViewModel
) {
    // Shows the protect-library prompt to signed-out users, at most once a day and until dismissed three times
    fun run() {
        if (!viewModel.sessionManager.isLoggedIn()) {
            val recallPrefs = viewModel.recallPrefs
            if (recallPrefs.getInt("protect_library_dismissals", 0) < 3) {
                val protectLibraryLastShown = recallPrefs.getLong("protect_library_last_shown", 0L)
                // 86400000 ms is 24 hours. A stored value of 0 (never shown) always passes.
                if (System.currentTimeMillis() - protectLibraryLastShown >= 86400000L) {
                    viewModel.protectLibraryShown.value = true
                    // The time is stamped when the prompt shows, not when it is dismissed.
                    recallPrefs.edit().putLong("protect_library_last_shown", System.currentTimeMillis()).apply()
                }
            }
        }
    }
}
