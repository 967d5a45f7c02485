package app.reader

import kotlinx.coroutines.CoroutineScope
import org.readium.r2.shared.publication.Locator

class SearchClearCoroutine internal constructor(
    private val viewModel: ReaderViewModel,
    private val locator: Locator
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Set before the emit, so the flag is already true when collectors receive this locator.
        viewModel.isNavigating = true
        viewModel.bookEventFlow.emit(locator)
        viewModel.layoutPreferences.value = null
        viewModel.stateAlias.value = null
    }
}
