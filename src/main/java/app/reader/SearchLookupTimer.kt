package app.reader

import app.backup.AnalyticsEvent

/**
 * Looks up the given query, publishes its definitions to pendingFlow (null on
 * failure) while taskFlow marks the lookup as running, and logs how long the
 * lookup took.
 */
internal class SearchLookupTimer(
    private val query: String,
    private val viewModel: ReaderViewModel
) {

    suspend fun run() {
        // The query is published before the lookup begins.
        viewModel.whoIsFlow.value = query
        viewModel.taskFlow.value = true

        val startTime = System.currentTimeMillis()
        try {
            val result = viewModel.dictionaryService.findSeries(query)
            viewModel.pendingFlow.value = result?.definitions

            // Timing is logged only when the lookup returns, even with a null result. A thrown
            // exception skips logging.
            val durationMs = System.currentTimeMillis() - startTime
            viewModel.analyticsService.logResponseTime(
                AnalyticsEvent.LOOKUP_DEFINE,
                query,
                viewModel.bookId.toString(),
                durationMs
            )
        } catch (e: Exception) {
            // A failure clears the definitions, and taskFlow is still reset in finally.
            viewModel.pendingFlow.value = null
        } finally {
            viewModel.taskFlow.value = false
        }
    }
}
