/*
 * Suspend block that runs loadBook, signals the session with the locator, marks navigation as in
 * progress, and finally emits the locator on bookEventFlow, in that order.
 */
package app.reader

import kotlinx.coroutines.CoroutineScope
import org.readium.r2.shared.publication.Locator

class SearchLoadCoroutine internal constructor(
    private val viewModel: ReaderViewModel,
    private val locator: Locator
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.loadBook()
        viewModel.sessionSignal(locator)
        viewModel.isNavigating = true
        viewModel.bookEventFlow.emit(locator)
    }
}
