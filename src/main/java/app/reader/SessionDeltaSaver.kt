package app.reader

import android.util.Log
import app.book.entity.updateSessionText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/** Save text delta after delay */

class SessionDeltaSaver(private val viewModel: ReaderViewModel, private val bookId: Long?, private val locator: Locator, private val publication: Publication) {

    /**
     * Without an open session nothing is saved. Cancellation during the wait skips the save.
     */
    suspend fun save() {
        delay(10_000)
        // With no stored session, nothing is saved and the positions stay unchanged.
        val session = viewModel.sessionRepository.getSession(viewModel._sessionId.value ?: return) ?: return
        
        // Validate current locator - skip if blank
        val currentLocator = ReaderViewModel.locatorKey(locator)
        if (currentLocator.isBlank()) return
        
        // Use sessionLocation (current position) as baseline for next delta, not session.lastLocation
        val lastPosition = viewModel.sessionLocation ?: session.endCfi
        
        // Extract only the NEW text since last position (runs on IO)
        val deltaText = withContext(Dispatchers.IO) {
            SessionTextLoader(lastPosition, currentLocator, publication).load()
        }
        
        // Skip save if no new content
        if (deltaText.isBlank()) return
        
        // Append to running delta, not full session text
        val updatedDelta = if (viewModel.lastSessionLocation.isBlank()) {
            // The first delta is stored as is; later ones join with a blank line, e.g. "a" then
            // "b" gives "a\n\nb".
            deltaText
        } else {
            "${viewModel.lastSessionLocation}\n\n$deltaText"
        }
        // Persist the delta and the new position
        viewModel.sessionRepository.sessionDao.updateSessionText(currentLocator, updatedDelta, session.id)
        // Update memory only after persisting, so the next run appends to this text and starts
        // from currentLocator.
        viewModel.lastSessionLocation = updatedDelta
        viewModel.sessionLocation = currentLocator
        
        Log.d("ReaderViewModel",
            "Saved session delta: ${deltaText.length} chars (total ${updatedDelta.length})")
    }
}
