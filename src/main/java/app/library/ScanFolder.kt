/*
 * Scans a folder tree given by URI and imports the book files found in it. It first tries to keep
 * read access to the tree. It then shows a scanning progress state whose message depends on
 * whether that access was kept, and loads the targets on the IO dispatcher. Finally it either
 * imports them at once through the coordinator or parks them as the pending import behind a UI
 * flag, as ImportDiscoveredBook does for one file.
 */
package app.library

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.importer.ImportIdle
import app.importer.ImportMode
import app.importer.ImportPhase
import app.importer.ImportRunning
import account.hasPersistedUriPermission
import com.renvalor.reader.importer.ImportTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScanFolder(
    private val viewModel: LibraryViewModel,
    private val folderUri: Uri,
) {
    suspend operator fun invoke() {
        val application = viewModel.getApplication<Application>()
        val coordinator = viewModel.importCoordinator
        // A failed grant is only logged; the scan still goes on, and the check below decides which
        // message is shown.
        if (!hasPersistedUriPermission(application, folderUri.toString())) {
            try {
                viewModel.getApplication<Application>().contentResolver.takePersistableUriPermission(
                    folderUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            } catch (error: Exception) {
                Log.w("LibraryVM", "Unable to persist folder read permission: $folderUri", error)
            }
        }

        // Checked again after the attempt, since taking the permission may have failed.
        val hasPersistedPermission =
            hasPersistedUriPermission(viewModel.getApplication<Application>(), folderUri.toString())
        coordinator.progress.value = ImportRunning(
            ImportMode.NORMAL,
            ImportPhase.SCANNING,
            0,
            0,
            if (hasPersistedPermission) {
                "Scanning folder…"
            } else {
                "Scanning folder… (copying files for access)"
            },
            0,
            0,
            null,
        )

        // The loader is cast to a suspend block so withContext runs it on the IO dispatcher and
        // returns its targets.
        @Suppress("UNCHECKED_CAST")
        val discoveredFiles = withContext(Dispatchers.IO,
            DocumentTreeLoader(viewModel, folderUri, null) as suspend CoroutineScope.() -> List<ImportTarget>)

        if (discoveredFiles.isNotEmpty()) {
            val editionCount = coordinator.planImport(discoveredFiles.size)

            val importProgressModal = viewModel.isGlobalImportActive
            // Import runs directly when a global modal is active or the batch is too small for
            // MegaBulk; a MegaBulk-sized batch with no modal goes to the sheet.
            if (importProgressModal.value || !editionCount.wouldHaveUsedMegaBulk) {
                val callbacks = viewModel.createImportSource(false, null)

                val result = coordinator.routeImport(
                    discoveredFiles,
                    callbacks,
                    importProgressModal.value,
                )

                viewModel.applyImportOutcome(result.restriction)
            } else {
                viewModel.pendingImport = Targets(discoveredFiles)
                viewModel.showEpubReaderToc.value = true
            }
        } else {
            // An empty folder resets progress to idle, so the scanning state does not linger.
            coordinator.progress.value = ImportIdle
        }
    }
}
