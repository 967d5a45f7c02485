/*
 * Handles one new reading position by storing it, scheduling a backup of its JSON, looking up the
 * chapter on IO when the href changes, and restarting the recap-anchor job. After that, it acts
 * only while a session is active and no AI action is pending. It then consumes a set jump flag, or
 * restarts the session when progression jumps, or replaces any running progress-save job with one
 * for this locator. run reads and writes the view model's shared flows and job fields directly.
 */
package app.reader

import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Locator

internal class LocatorChangeHandler(
    private val viewModel: ReaderViewModel,
    private val locator: Locator
) {
    suspend fun run() {
        viewModel._currentLocator.value = locator

        val book = viewModel._book.value
        if (book != null) {
            viewModel.bookRepository.scheduleBackup(book.bookId, locator.toJSON().toString())

            val currentHref = locator.href.toString()
            // The chapter lookup runs only when the href differs from the last recorded one, so
            // paging inside a chapter does not repeat it.
            if (currentHref != viewModel._currentChapterHref.value) {
                viewModel._currentChapterHref.value = currentHref
                val bookId = book.bookId
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.lookupChapter(bookId, currentHref)
                }
            }
        }

        // The previous recap job is cancelled so only the newest locator's recap anchor is written.
        viewModel.recapJob?.cancel()
        viewModel.recapJob = viewModel.viewModelScope.launch { viewModel.updateRecapAnchor(ReaderViewModel.formatLocation(locator), locator.title) }

        // The locator and recap anchor above are still updated even when session tracking is
        // skipped here.
        if (!viewModel._isSessionActive.value || viewModel._pendingAiAction.value != null) return

        // A set jumpFlag skips the jump heuristic for exactly one locator and is then cleared.
        if (viewModel.jumpFlag) {
            viewModel.jumpFlag = false
            viewModel.lastLocatorFlow.value = locator
            return
        }

        val currentLocator = viewModel.lastLocatorFlow.value
        if (currentLocator != null) {
            val oldProgression = currentLocator.locations.totalProgression
            val newProgression = locator.locations.totalProgression
            // Example: going from 0.40 to 0.36 (-0.04) or to 0.52 (+0.12) counts as a jump, while
            // 0.40 to 0.45 does not; without progression values, only a changed href counts.
            val jumpDetected = when {
                oldProgression == null || newProgression == null ->
                    if (currentLocator.href == locator.href) false else {
                        Log.w("ReaderViewModel", "totalProgression unavailable, using href fallback")
                        true
                    }
                newProgression - oldProgression < -0.03 ||
                    newProgression - oldProgression > 0.10 -> true
                else -> false
            }
            if (jumpDetected) {
                Log.w("ReaderViewModel", "Heuristic jump detected: ${currentLocator.href} -> ${locator.href}")
                viewModel.endCurrentSession()
                viewModel.startSession(locator)
                viewModel.lastLocatorFlow.value = locator
                return
            }
        }

        viewModel.lastLocatorFlow.value = locator
        val bookId: Long? = viewModel.bookId
        val publication = viewModel._publication.value
        if (bookId != null && publication != null) {
            // Cancelling the previous save means a quick run of locators normally saves only the
            // last one, unless an earlier save has already finished.
            viewModel.progressSaveJob?.cancel()
            viewModel.progressSaveJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.saveProgress(bookId, locator, publication)
            }
        }
    }
}
