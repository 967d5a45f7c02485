package app.library

/**
 * Imports or scans the pending request, then applies only the outcome's restriction to the view
 * model.
 */
internal suspend fun pageLoadContinuation(
    source: PendingImportRequest,
    viewModel: LibraryViewModel,
    forceRefresh: Boolean,
) {
    val coordinator = viewModel.importCoordinator
    // Plain targets never open the book or report the first import; scan results keep their own
    // settings.
    val outcome = when (source) {
        is PendingImportRequest.Targets -> coordinator.importFiles(
            targets = source.targets,
            source = viewModel.createImportSource(openAfterImport = false, onFirstImported = null),
            forceRefresh = forceRefresh,
        )
        is PendingImportRequest.ScanResult -> coordinator.scanFiles(
            uris = source.uris,
            source = viewModel.createImportSource(
                openAfterImport = source.openAfterImport,
                onFirstImported = source.onFirstImported,
            ),
            forceRefresh = forceRefresh,
        )
    }
    viewModel.applyImportOutcome(outcome.restriction)
}
