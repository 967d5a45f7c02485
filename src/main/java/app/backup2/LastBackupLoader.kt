package app.backup2

suspend fun loadLastBackup(
    viewModel: RecallViewModel
) {
    // When offline or logged out, this returns without touching isLoading, cloudBackups or the
    // timestamp. isOnline must hold a non-null Boolean.
    if (!(viewModel.networkOnline.value as Boolean)) {
        return
    }

    // Check if user is logged in
    if (!viewModel.sessionManager.isLoggedIn()) {
        return
    }

    viewModel.isLoading.value = true

    try {
        val manifests = viewModel.backupService.listCloudBackups()
        viewModel.cloudBackups.value = manifests

        // Newest backup time: the number before the first '-' in the last segment of each key
        val lastBackup = manifests.maxOfOrNull { entry ->
            entry.objectKey.substringAfterLast('/').substringBefore('-').toLongOrNull() ?: 0L
        } ?: 0L

        // A key like ".../1700000000000-a.zip" gives 1700000000000. An empty list or unparseable
        // keys give 0, while an exception gives null.
        viewModel.lastBackupTimestamp.value = lastBackup
    } catch (e: Exception) {
        // On failure the last backup time becomes unknown
        viewModel.lastBackupTimestamp.value = null
    } finally {
        viewModel.isLoading.value = false
    }
}
