package app.importer

import kotlinx.coroutines.delay

/**
 * The final rescan: waits 1.5 s, then clears entries older than half a second.
 */
internal class RefreshStatsRunner(private val repository: ImportCoordinator) {
    suspend operator fun invoke() {
        delay(1500L)
        // The cutoff is taken after the delay, 500 ms before that moment.
        repository.cleanupRepository.clearOlderThan(System.currentTimeMillis() - 500)
    }
}
