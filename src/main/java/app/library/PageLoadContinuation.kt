/*
 * Runs an import through the view model's import coordinator, choosing the call by source type,
 * then hands the outcome's restriction back to the view model.
 */
package app.library

import com.renvalor.reader.importer.ImportTarget

internal suspend fun pageLoadContinuation(
    source: CoroutineUtils,
    viewModel: LibraryViewModel,
    forceRefresh: Boolean,
) {
    val coordinator = viewModel.importCoordinator
    // Targets are cast to ImportTarget with openAfterImport off. URIs become ImportTarget values
    // by their string form and keep the source's open settings.
    val outcome = when (source) {
        is Targets -> coordinator.importFiles(
            targets = source.targets.map { it as ImportTarget },
            callbacks = viewModel.createImportSource(openAfterImport = false, onFirstImported = null),
            scanComplete = forceRefresh,
        )
        is Uris -> coordinator.routeImport(
            targets = source.uris.map { ImportTarget(uri = it.toString()) },
            callbacks = viewModel.createImportSource(
                openAfterImport = source.openAfterImport,
                onFirstImported = source.onFirstImported,
            ),
            precomputedTargets = forceRefresh,
        )
    }
    viewModel.applyImportOutcome(outcome.restriction)
}
