/*
 * Stores a new text highlight for the current book at a given locator.
 */
package app.reader

import app.book.model.Highlight
import app.book.model.HighlightColor
import org.readium.r2.shared.publication.Locator
import java.util.UUID

internal suspend fun saveLocatorRecord(viewModel: ReaderViewModel, locator: Locator, text: String, color: HighlightColor) {
    // The locator is kept as a JSON string, which lets it be rebuilt later.
    val locatorJson = locator.toJSON().toString()
    // A fresh random UUID per call means saving the same selection twice gives two separate
    // highlights.
    val highlightId = UUID.randomUUID().toString()
    val now = System.currentTimeMillis()
    // Created and updated share one timestamp.
    viewModel.annotationRepository.insertHighlight(Highlight(id = 0, highlightUuid = highlightId, bookId = viewModel.bookId, locator = locatorJson,
        selectedText = text, color = color, note = null, createdAt = now, updatedAt = now, deletedAt = null))
}
