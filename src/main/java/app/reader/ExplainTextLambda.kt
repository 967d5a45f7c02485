/*
 * Asks the AI service to explain a passage and publishes the outcome into the reader's view model.
 * The call sets a loading flag and sends the passage with a 150-character surrounding snippet and
 * the current book's title and author. A success refreshes the server verification for signed-in
 * users, records usage, then publishes the reply, the context note and the request id before
 * logging the elapsed time. Cancellation is passed on, any other failure becomes a user-facing
 * message, and the loading flag is cleared on every exit.
 */
package app.reader

import app.backup.AnalyticsEvent
import com.renvalor.reader.services.EdgeFunctionRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class ExplainTextLambda(
    private val text: String,
    private val viewModel: ReaderViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.isAiLoading.value = true
        val startTime = System.currentTimeMillis()
        try {
            val context = viewModel.extractSnippet(text, 150)
            val response = viewModel.aiService.callEdgeFunction(
                EdgeFunctionRequest(
                    action = "explain",
                    text = text,
                    context = context,
                    title = viewModel.currentBookState.value?.title ?: "",
                    author = viewModel.currentBookState.value?.author ?: ""
                )
            )
            if (viewModel.sessionManager.isLoggedIn()) {
                response.entitlement?.let { verification ->
                    viewModel.sessionManager.updateServerVerification(verification.plan, verification.verified)
                }
            }
            // An anonymous user uses up a one-time allowance stored in preferences. A signed-in
            // user without premium gets a recorded AI action instead, and premium users record
            // nothing.
            if (!viewModel.sessionManager.isLoggedIn()) {
                viewModel.freeTierManager.prefs.edit().putBoolean("anon_taste_used", true).apply()
            } else if (!viewModel.isPremium.value) {
                viewModel.recordAiActionUsage()
            }

            viewModel.aiResult.value = response.response
            viewModel.sessionAlias.value = response.contextNote
            viewModel.pendingLocator = response.requestId

            val elapsed = System.currentTimeMillis() - startTime
            viewModel.analyticsService.logResponseTime(
                AnalyticsEvent.LOOKUP_EXPLAIN,
                text,
                viewModel.bookId.toString(),
                elapsed
            )
        } catch (e: CancellationException) {
            // Rethrowing keeps cancellation from being caught by the general handler below, which
            // would show it as a failed explanation.
            throw e
        } catch (e: Exception) {
            // On any other exception, a user-facing message takes the place of the result.
            viewModel.aiResult.value = viewModel.toUserMessage(e, "Failed to explain text. Please try again.")
        } finally {
            viewModel.isAiLoading.value = false
        }
    }
}
