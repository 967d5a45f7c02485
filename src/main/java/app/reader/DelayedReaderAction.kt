/*
 * Waits delayMs, then applies phase through updatePhase; cancelling the coroutine during the wait
 * skips the update.
 */
package app.reader

import app.backup.PhaseItem
import kotlinx.coroutines.delay

internal suspend fun updatePhaseAfterDelay(viewModel: ReaderViewModel, phase: PhaseItem, delayMs: Long) {
    delay(delayMs)
    viewModel.updatePhase(phase)
}
