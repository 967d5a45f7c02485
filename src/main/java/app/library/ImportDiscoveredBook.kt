package app.library

import android.util.Log
import app.diagnostics.ErrorLogger
import com.renvalor.reader.importer.ImportTarget

class ImportDiscoveredBook(
    private val book: DiscoveredBook,
    private val viewModel: LibraryViewModel,
) {
    suspend operator fun invoke() {
        val coordinator = viewModel.destinationCoordinator
        val importProgressModal = viewModel.isGlobalImportActive
        try {
            val target = ImportTarget(
                filePath = book.path,
                displayName = book.name,
                sizeBytes = book.size,
                lastModified = book.lastModified,
            )
            val editionCount = coordinator.preflightAuto(1)
            // The sheet path runs only when no global import modal is showing and the one-file
            // preflight reports isTiny; otherwise the import runs at once.
            val useMegaSheet = !importProgressModal.value && editionCount.isTiny

            if (useMegaSheet) {
                viewModel.pendingImport = Targets(listOf(target))
                viewModel.showEpubReaderToc.value = true
            } else {
                val callbacks = viewModel.createImportSource(false, null)

                val result = coordinator.executeImport(
                    listOf(target),
                    callbacks,
                    importProgressModal.value,
                )

                applyImportOutcome(viewModel, result.restorePipelineSm)
            }
        } catch (e: Exception) {
            Log.e("LibraryVM", "Import failed", e)
            val errorReport = ErrorLogger.tagged()
            errorReport.tag("operation", "import_discovered")
            errorReport.tag("file_path", book.path)
            errorReport.report(e)
            viewModel.showAlert.post("Import failed: ${e.message}")
        } finally {
            // Runs after success, failure or cancellation, so this book's path always leaves
            // activeImportPaths while other entries keep their order.
            viewModel.activeImportPaths.value =
                viewModel.activeImportPaths.value.filter { it.path != book.path }
        }
    }
}
