/*
 * Turns a text selection into a saved quote card image and reports the result through
 * viewModel.readerEvents. run raises viewModel.tasteFlow first and rejects blank selections. It
 * then reads the current book for a title and author, renders the bitmap on Dispatchers.Default
 * and writes it with saveQuoteBitmap on Dispatchers.IO. Last, it emits a SaveResult or a
 * ReaderError. The finally block lowers the flag on every exit, including the early return and a
 * rethrown cancellation.
 */
package app.reader

import android.util.Log
import app.widget.truncateText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The selection's Quote (ReaderEventHandler's kind 0). */
internal suspend fun saveQuoteCard(selectedText: String, viewModel: ReaderViewModel) = QuoteCardSaver(selectedText, viewModel).run()

/**
 * Renders the quote card bitmap off the main thread, saves it, then emits
 * either a ReaderEvent.SaveResult or a ReaderEvent.Error on failure.
 */
internal class QuoteCardSaver(
    private val selectedText: String,
    private val viewModel: ReaderViewModel
) {

    suspend fun run() {
        val events = viewModel.readerEvents
        val loadingFlow = viewModel.tasteFlow

        // Set before the try so the finally block always has a matching reset.
        loadingFlow.value = true
        try {
            // Whitespace-only input such as "   " counts as blank, so nothing is rendered or
            // saved.
            if (selectedText.isBlank()) {
                events.emit(ReaderError("No text selected"))
                return
            }

            val book = viewModel.currentBook.value
            // With no current book (null), the card uses "Unknown" and an empty author instead of
            // failing.
            val bookTitle = book?.title ?: "Unknown"
            val bookAuthor = book?.author ?: ""

            // The renderer gets the full selection; only this truncated form travels in the
            // SaveResult.
            val truncatedText = selectedText.truncateText()

            val bitmap = withContext(Dispatchers.Default) {
                QuoteImageRenderer(
                    viewModel = viewModel,
                    quote = selectedText,
                    bookTitle = bookTitle,
                    author = bookAuthor
                ).render()
            }

            val savedUri = withContext(Dispatchers.IO) {
                saveQuoteBitmap(viewModel.appContext, bitmap)
            }

            // A null uri means saving failed without throwing, so it gets its own error message.
            if (savedUri != null) {
                events.emit(
                    SaveResult(
                        uri = savedUri,
                        quote = truncatedText,
                        bookTitle = bookTitle,
                        bookAuthor = bookAuthor
                    )
                )
            } else {
                events.emit(ReaderError("Failed to save quote card"))
            }
        } catch (e: Exception) {
            // Rethrown so coroutine cancellation propagates instead of being reported as a save
            // error.
            if (e is CancellationException) throw e
            Log.e("ReaderViewModel", "Failed to create quote card", e)
            // A SecurityException gets a permission-specific message; every other exception shares
            // the generic one.
            val msg = if (e is SecurityException) {
                "Storage permission required to save quote"
            } else {
                "Failed to create quote card"
            }
            events.emit(ReaderError(msg))
        } finally {
            loadingFlow.value = false
        }
    }
}
