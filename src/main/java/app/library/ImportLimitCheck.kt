package app.library

internal suspend fun LibraryViewModel.importLimitCheck() {
    // When the flag is false, only importLimitFlow is set and no feed load happens.
    if (!importProgress.state.value) {
        importLimitFlow.value = "import_limit"
        return
    }
    syncCalibreBaseUrl(true)
    // A blank or whitespace-only base URL stops here with a message instead of a load.
    if (settingsRepository.currentSettings().baseUrl.isBlank()) {
        feedState.value = CloudRecallSummary("Calibre base URL not set")
        return
    }
    loadFeed(forceRefresh = true)
}
