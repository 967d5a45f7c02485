/*
 * Waits 1.5 seconds, then sets the importer's progress back to idle.
 */
package app.importer

class ProgressResetDelay(
    private val importer: ImportCoordinator,
) {
    suspend fun run() {
        // Reset after delay
        kotlinx.coroutines.delay(1500)
        importer.progress.value = ImportIdle
    }
}
