package app.reader

/**
 * Collects the view model's state flow into a [ReaderStateCollector].
 */
class StateCollector(private val viewModel: ReaderViewModel) {

    /**
     * Suspends until bookLocatorFlow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        viewModel.bookLocatorFlow.collect(
            ReaderStateCollector(viewModel, 3)
        )
    }
}
