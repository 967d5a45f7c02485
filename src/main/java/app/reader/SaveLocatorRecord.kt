package app.reader

import app.annotation.Highlight
import org.readium.r2.shared.publication.Locator
import java.util.UUID

internal suspend fun saveLocatorRecord(viewModel: ReaderViewModel, locator: Locator, color: String, source: app.annotation.HighlightColor) {
    val locatorJson = locator.toJSON().toString()
    // A new random id on each call, so saving one locator twice stores two records.
    val highlightId = UUID.randomUUID().toString()
    val now = System.currentTimeMillis()
    // Created and updated share one timestamp. The color argument is stored as selectedText.
    viewModel.annotationRepository.saveHighlight(Highlight(highlightId = highlightId, bookId = viewModel.bookId, locatorJson = locatorJson, selectedText = color, type = source, createdAt = now, updatedAt = now))
}
