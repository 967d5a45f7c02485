/*
 * Imports one discovered book through the library view model. The book becomes an ImportTarget,
 * and the coordinator plans a one-file import. The target is then either parked as the pending
 * import behind a UI flag, or routed straight through the coordinator, with the result's
 * restriction applied. Other failures are logged, reported and shown as a status message.
 */
package app.library

import android.util.Log
import app.executors.CrashReporter
import kotlin.coroutines.cancellation.CancellationException
import com.renvalor.reader.importer.ImportTarget

class ImportDiscoveredBook(
    private val book: DiscoveredBook,
    private val viewModel: LibraryViewModel,
) {
    suspend operator fun invoke() {
        val coordinator = viewModel.importCoordinator
        val importProgressModal = viewModel.isGlobalImportActive
        try {
            val target = ImportTarget(
                filePath = book.path,
                displayName = book.name,
                sizeBytes = book.size,
                lastModified = book.lastModified,
            )
            val editionCount = coordinator.planImport(1)
            // The sheet path runs only when no global import modal is showing and the one-file
            // preflight would use MegaBulk; otherwise the import runs at once.
            val useMegaSheet = !importProgressModal.value && editionCount.wouldHaveUsedMegaBulk

            if (useMegaSheet) {
                viewModel.pendingImport = Targets(listOf(target))
                viewModel.showEpubReaderToc.value = true
            } else {
                val callbacks = viewModel.createImportSource(false, null)

                val result = coordinator.routeImport(
                    listOf(target),
                    callbacks,
                    importProgressModal.value,
                )

                viewModel.applyImportOutcome(result.restriction)
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of being reported as an
            // import failure.
            throw e
        } catch (e: Exception) {
            Log.e("LibraryVM", "Import failed", e)
            CrashReporter.getInstance().apply {
                log("operation", "import_discovered")
                log("file_path", book.path)
                reportException(e)
            }
            viewModel.getSelectedState.value = "Import failed: ${e.message}"
        } finally {
            // Runs after success, failure and cancellation alike, so only this book's path leaves
            // the active import paths and other entries stay.
            viewModel.activeImportPaths.value =
                viewModel.activeImportPaths.value.filter { it.path != book.path }
        }
    }
}
