package app.reader

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.viewmodel.ReaderViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Locator

private class LocatorChangeHandler(
    private val viewModel: ReaderViewModel,
    private val locator: Locator
) {
    suspend fun run() {
        viewModel.locatorFlow.value = locator

        val book = viewModel.currentBook.value
        if (book != null) {
            viewModel.repository.saveLocator(book.bookId, locator.toJSON().toString())

            val currentHref = locator.href.toString()
            // The chapter lookup runs only when the href changes, not on every page turn within
            // one resource.
            if (currentHref != viewModel.savedHref) {
                viewModel.savedHref = currentHref
                val bookId = book.bookId
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.lookupChapter(bookId, currentHref)
                }
            }
        }

        // The previous layout job is cancelled so only the newest locator's layout work finishes.
        viewModel.layoutJob?.cancel()
        viewModel.layoutJob = viewModel.viewModelScope.launch { viewModel.onLocatorChanged(locator) }

        // Without an active session, or while a request is pending, the locator is still saved
        // above but progress tracking stops here.
        if (!viewModel.sessionActive.value || viewModel.pendingRequest.value != null) return

        // jumpFlag covers one update: that position becomes the new baseline without any jump
        // check.
        if (viewModel.jumpFlag) {
            viewModel.jumpFlag = false
            viewModel.lastLocatorFlow.value = locator
            return
        }

        val currentLocator = viewModel.lastLocatorFlow.value
        if (currentLocator != null) {
            val oldProgression = currentLocator.locations.totalProgression
            val newProgression = locator.locations.totalProgression
            // Example: a move from 0.50 to 0.46 (-0.04) or to 0.61 (+0.11) counts as a jump, but
            // 0.50 to 0.55 does not. If progression is null, any change of href counts as a jump.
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
                viewModel.resetSession()
                viewModel.startSession(locator)
                viewModel.lastLocatorFlow.value = locator
                return
            }
        }

        viewModel.lastLocatorFlow.value = locator
        val bookId = viewModel.bookIdFlow.value
        val publication = viewModel.publicationFlow.value
        if (bookId != null && publication != null) {
            // A pending save is cancelled, so a fast run of page turns persists only the last
            // locator.
            viewModel.saveJob?.cancel()
            viewModel.saveJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.saveProgress(bookId, locator, publication)
            }
        }
    }
}
