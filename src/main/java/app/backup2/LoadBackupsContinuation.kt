/*
 * Replaces importPlanState with the entries returned by loadManifestEntries.
 */
package app.backup2

suspend fun loadBackupsContinuation(viewModel: RecallViewModel) {
    viewModel.importPlanState.value = viewModel.backupService.loadManifestEntries()
}
