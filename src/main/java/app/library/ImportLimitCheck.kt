/*
 * Non-Pro sessions emit "import_limit". Pro sessions need a non-blank Calibre base URL before the
 * feed is force-reloaded.
 */
package app.library

internal suspend fun LibraryViewModel.importLimitCheck() {
    if (!sessionManager.isPro()) {
        importLimitFlow.value = "import_limit"
        return
    }
    if (calibreClient.loadConfig().baseUrl.isBlank()) {
        _feedState.value = ErrorState("Calibre base URL not set")
        return
    }
    loadFeed(forceRefresh = true)
}
