/*
 * Recovers a book's unsummarized sessions through the view model's session repository, using the
 * view model's context check. A session with text and enough context is queued as a pending recall
 * and then marked ended. A session below the threshold is deleted.
 */
package app.reader

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import com.renvalor.reader.domain.model.Book

internal class RecoverIncompleteSessions(
    private val request: Book,
    private val viewModel: ReaderViewModel,
) {
    /**
     * Any exception other than cancellation ends the loop and is only logged. Sessions handled before it keep their
     * changes.
     */
    suspend fun run() {
        try {
            val unsummarized = viewModel.sessionRepository.getUnsummarizedSessions(
                bookId = request.bookId,
            )

            if (unsummarized.isEmpty()) return

            Log.i(TAG, "Found ${unsummarized.size} incomplete sessions to recover")

            for (session in unsummarized) {
                // A session with no recorded text is left untouched, neither queued nor deleted.
                val rawText = session.text ?: continue
                // The chapter title given to the check is the session title when present,
                // otherwise its fallback title.
                val effectiveTitle = session.title ?: session.fallbackTitle

                val hasEnoughToAttempt = viewModel.isContextSufficient(
                    text = rawText,
                    fallbackTitle = session.fallbackTitle,
                    chapterTitle = effectiveTitle,
                )

                if (!hasEnoughToAttempt) {
                    Log.d(TAG, "Skipping session ${session.sessionId}: below threshold (${rawText.length} chars)")
                    viewModel.sessionRepository.deleteSession(session.sessionId)
                    continue
                }

                viewModel.sessionRepository.addPendingRecall(
                    sessionId = session.sessionId,
                    bookId = request.bookId,
                    bookTitle = request.title,
                    bookAuthor = request.author,
                    sessionText = rawText,
                )

                // The session is queued before it is marked ended. A session without an end time
                // is closed at the current wall-clock time.
                val endTime = session.endTime ?: System.currentTimeMillis()
                viewModel.sessionRepository.markSessionEnded(session.sessionId, endTime)

                Log.i(TAG, "Queued session ${session.sessionId} for recovery (${rawText.length} chars)")
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the general handler below cannot swallow it.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Failed to recover incomplete sessions", e)
        }
    }

    private companion object {
        const val TAG = "ReaderViewModel"
    }
}
