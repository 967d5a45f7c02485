/*
 * Suspend block that moves the view model to the locator first, then clears the selected search
 * result and the layout alias.
 */
package app.reader

import kotlinx.coroutines.CoroutineScope
import org.readium.r2.shared.publication.Locator

class SearchClearCoroutine internal constructor(
    private val viewModel: ReaderViewModel,
    private val locator: Locator
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.jumpTo(locator)
        viewModel.selectedSearchResult.value = null
        viewModel.layoutAlias.value = null
    }
}
