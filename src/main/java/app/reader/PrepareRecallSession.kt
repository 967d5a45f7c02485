/*
 * Decides, when a reader closes, whether a reading session's text becomes a queued recall request
 * or the session is closed or discarded instead. Missing title, content and language are filled in
 * from the repository's cached summary, and text is extracted from the publication on the IO
 * dispatcher only when content is still blank. The checks then run in order: blank text discards
 * the session, disabled recall closes it, and insufficient context discards it. Otherwise a
 * RecallRequest is queued, and any exception closes the session with the current time.
 */
package app.reader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.backup.RecallRequest
import org.readium.r2.shared.publication.Publication

private suspend fun ReaderViewModel.prepareRecallSession(
    bookId: Long,
    title: String?,
    content: String,
    publication: Publication?,
    language: String,
    recallEnabled: Boolean,
    durationMs: Long,
    readerType: String,
    chapterHref: String,
) {
    try {
        val cachedSummary = sessionRepository.getSummary(bookId)
        val effectiveTitle = title ?: cachedSummary?.bookmarkTitle ?: ""
        // If both the argument and the cached text are blank, the blank argument is kept, so
        // resolvedText stays blank unless extraction yields text; for example, "  " with no cache
        // gives "  ".
        val effectiveContent = content.takeIf { it.isNotBlank() }
            ?: cachedSummary?.sessionText?.takeIf { it.isNotBlank() }
            ?: content
        val effectiveLanguage = language.takeIf { it.isNotBlank() }
            ?: cachedSummary?.chapterHref
            ?: ""

        val resolvedText = if (effectiveContent.isBlank() && publication != null && effectiveTitle.isNotBlank()) {
            withContext(Dispatchers.IO) { sessionRepository.extractSessionText(effectiveTitle, effectiveLanguage, publication) }
        } else effectiveContent

        // The raw language argument is checked rather than effectiveLanguage, so page reads are
        // cleared only when the caller supplied a language.
        if (language.isNotBlank()) {
            sessionRepository.clearPageReads(language, bookId)
        }

        if (resolvedText.isBlank()) {
            sessionRepository.discardSession(bookId)
            return
        }

        if (!recallEnabled) {
            sessionRepository.closeSession(bookId, System.currentTimeMillis())
            return
        }

        if (!isContextSufficient(resolvedText, effectiveTitle, effectiveLanguage)) {
            android.util.Log.d("ReaderViewModel", "onReaderClose: skipped - below threshold (${resolvedText.length} chars, delta=${progressionDelta(effectiveTitle, effectiveLanguage)})")
            sessionRepository.discardSession(bookId)
            return
        }

        // Queue the recall request asynchronously
        val b = book.value
        // The save is queued and this function returns right away; the callback handles the
        // outcome later.
        recallQueueService.saveAsync(
            RecallRequest(
                bookId = bookId,
                durationMs = durationMs,
                readerType = readerType,
                chapterHref = chapterHref,
                text = resolvedText,
                title = effectiveTitle,
                language = effectiveLanguage,
                lastReadChapterHref = b?.lastReadChapterHref,
                recallVerbosity = recallPrefs.getString("recall_verbosity", "auto") ?: "auto"
            ),
            onComplete = { result ->
                when (result) {
                    is RecallResult.Success -> {
                        android.util.Log.i("ReaderViewModel", "onReaderClose: recall saved summaryId=${result.summaryId}")
                        // Aggregate data reloads only for a positive spread number; zero leaves it
                        // untouched.
                        if (result.newSpreadNumber > 0) {
                            aggregateViewModel.loadData()
                        }
                    }
                    is RecallResult.Skipped -> {
                        android.util.Log.d("ReaderViewModel", "onReaderClose: skipped - ${result.reason}")
                    }
                }
            }
        )
    } catch (e: Exception) {
        android.util.Log.e("ReaderViewModel", "Failed to prepare session for recall", e)
        sessionRepository.closeSession(bookId, System.currentTimeMillis())
    }
}
