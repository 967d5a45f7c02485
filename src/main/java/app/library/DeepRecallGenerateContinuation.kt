/*
 * Sends a book's session summaries to the Deep Recall endpoint, applies the decoded response to
 * the view model, and logs an analytics event chosen by the returned state. When the result is
 * fresh or cached and carries an id, it also loads that recall and the series data. Any failure
 * other than coroutine cancellation is logged and sets the Deep Recall UI state to FAILED with
 * generation stopped.
 */
package app.library

import android.os.SystemClock
import com.renvalor.reader.domain.model.Book
import com.renvalor.reader.services.DeepRecallGenerateRequest
import com.renvalor.reader.services.DeepRecallSessionInput
import com.renvalor.reader.services.DeepRecallGenerateResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun LibraryViewModel.deepRecallGenerateContinuation(book: Book, startTime: Long) {
    val bookId = book.bookId
    try {
        val endpoint = deepRecallUrl
        // Only sessions with a non-blank summary are sent, so the !! cannot throw. For summaries
        // "a", null and "  ", only "a" goes out. The book is identified by the service's hash key.
        val response: DeepRecallGenerateResponse = deepRecallService.postAndDecode(
            url = endpoint,
            body = DeepRecallGenerateRequest(
                book_id = deepRecallService.hashKey(book),
                max_sessions = pageLimit,
                sessions = getSeriesListState.value
                    .asSequence()
                    .filter { !it.summary.isNullOrBlank() }
                    .map { DeepRecallSessionInput(it.summary!!) }
                    .toList(),
            ),
            bodySerializer = DeepRecallGenerateRequest.serializer(),
            responseSerializer = DeepRecallGenerateResponse.serializer(),
        )
        applyGenerateResponse(response)
        val status = response.state.deepRecallStatusOf()
        // startTime must come from SystemClock.elapsedRealtime. For example, a start of 10000 and
        // a current value of 12500 give 2500 ms, a span that includes both the request and
        // applyGenerateResponse.
        val timing = SystemClock.elapsedRealtime() - startTime
        when (status) {
            DeepRecallStatus.FRESH_CACHED -> {
                // A FRESH_CACHED state is logged as a cache hit only when the response sets
                // cached. Otherwise it counts as a new generation and is logged with its duration.
                if (response.cached) {
                    analyticsService.logDeepRecallCachedHit(
                        totalSessions = response.total_sessions,
                        usedSessions = response.used_sessions,
                        bookId = bookId.toString(),
                    )
                } else {
                    analyticsService.logDeepRecallGenerated(
                        totalSessions = response.total_sessions,
                        usedSessions = response.used_sessions,
                        durationMs = timing,
                        bookId = bookId.toString(),
                    )
                }
            }
            DeepRecallStatus.RATE_LIMITED -> {
                analyticsService.logDeepRecallRateLimited(
                    bookId = bookId.toString(),
                    totalSessions = response.total_sessions,
                    usedSessions = response.used_sessions,
                    cooldownUntil = response.cooldown_until,
                )
            }
            DeepRecallStatus.FAILED -> {
                // This prefers error and falls back to error_code only when error is null.
                analyticsService.logDeepRecallFailed(
                    bookId = bookId.toString(),
                    totalSessions = response.total_sessions,
                    usedSessions = response.used_sessions,
                    errorCode = response.error ?: response.error_code,
                )
            }
            else -> Unit
        }
        // The follow-up loading runs only for FRESH_CACHED with a non-null id. Other states and a
        // null id skip both calls.
        if (status == DeepRecallStatus.FRESH_CACHED) {
            val recallId = response.deep_recall_id
            if (recallId != null) {
                handleDeepRecallId(recallId, shouldSetSeriesData = true)
                setSeriesAfterGenerate(book)
            }
        }
    } catch (e: CancellationException) {
        // CancellationException extends Exception, so this clause must come first. Otherwise a
        // cancelled coroutine would be logged as a failure and its cancellation swallowed.
        throw e
    } catch (e: Exception) {
        // Other exceptions from the request and the handlers above land here. Counts come from the
        // current UI state because no response is available.
        analyticsService.logDeepRecallFailed(
            bookId = bookId.toString(),
            totalSessions = _deepRecallUiState.value.totalSessions,
            usedSessions = _deepRecallUiState.value.usedSessions,
            errorCode = e.message,
        )
        // The state is updated atomically, and errorMessage falls back to a fixed text when the
        // exception has no message.
        _deepRecallUiState.update {
            it.copy(
                state = DeepRecallStatus.FAILED,
                isGenerating = false,
                errorMessage = e.message ?: "Failed to generate Deep Recall",
            )
        }
    }
}
