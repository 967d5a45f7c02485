/*
 * Starts a recap of what the reader has read so far. It sets the loading flag and loads the text
 * before the front locator off the calling thread. It then records a session that holds that text
 * and hands a RecallRequest to the recall queue's own scope. Blank text or a failure ends the
 * recap early, with a user message, and clears the loading flag.
 */
package app.reader

import app.backup.RecallRequest
import app.backup.SlotCommitCoroutine
import com.renvalor.reader.domain.model.Book
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

// ══ Coroutine extraction for ReaderViewModel ══

/**
 * Generates a recap summary of content before the given front position.
 * The recall request is handed to RecallQueueService, which runs SlotCommitCoroutine in its own scope.
 */
suspend fun generateRecapCoroutine(viewModel: ReaderViewModel, 
        publication: Publication,
        frontLocator: Locator,
        book: Book
    ) {
        // Set before any work so the UI can show progress. Each early exit below resets it to
        // false.
        viewModel.recapLoading.value = true

        try {
            // Extract text before front position
            val recapText = withContext(Dispatchers.IO) {
                // Runs on Dispatchers.IO so the load stays off the calling thread, and the result
                // comes back in the caller's context.
                TextBeforePositionLoader(publication, frontLocator).load()
            }
            // Blank text stops here, before any session or request is created.
            if (recapText.isBlank()) {
                viewModel.recapMessage.value = "Not enough content to generate a recap yet."
                viewModel.recapLoading.value = false
                return
            }

            // Create a lightweight session record to hold context
            // Position format: "<href>#<progression>|<title>"
            val startPosition = "${frontLocator.href}#${frontLocator.locations.progression ?: 0.0}|${frontLocator.title ?: ""}"
            // The same position string is passed as both start and end, so the session marks a
            // single point. For example, href ch1.xhtml, progression 0.4 and title Intro give
            // ch1.xhtml#0.4|Intro. A null progression gives #0.0, and a null title leaves nothing
            // after the bar.
            val sessionId = viewModel.sessionRepository.createSession(viewModel.bookId, startPosition, startPosition, contextText = recapText)

            val chapterTitle = book.title
            val author = book.author ?: "Unknown Author"
            // Verbosity falls back to "auto" both when the key is absent and when the lookup
            // returns null.
            val verbosity = viewModel.recallPrefs.getString("recall_verbosity", "auto") ?: "auto"
            val priorSummary = book.lastRecallSummary

            // Push to the recall queue
            val recallRequest = RecallRequest(
                sessionId = sessionId,
                bookId = viewModel.bookId,
                bookTitle = chapterTitle,
                bookAuthor = author,
                sessionText = recapText,
                cfiStart = startPosition,
                cfiEnd = startPosition,
                previousRecap = priorSummary,
                verbosity = verbosity
            )
            // This is launched in the queue service's scope, not the caller's. Cancelling the
            // caller does not cancel the commit, and this function returns without waiting for it.
            viewModel.recallQueueService.scope.launch {
                SlotCommitCoroutine(viewModel.recallQueueService, recallRequest, viewModel.eventHandler)
            }

        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is not turned into the error message below.
            throw e
        } catch (e: Exception) {
            // Any other failure becomes a user-facing message, with the given fallback text.
            viewModel.recapMessage.value = viewModel.toUserMessage(e, "Failed to generate recap. Please try again.")
            viewModel.recapLoading.value = false
        }
    }
