/*
 * Combines the view model's screen state with a flow built from its open-book events;
 * collectLatest cancels the collector's unfinished work whenever a newer combined value arrives.
 */
package app.library

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

class CollectLibraryFlow(private val viewModel: LibraryViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = this.viewModel
        val openBookFlow = ga.W_2.k(OpenBookEventFlow(viewModel.openBookEvent, 0))
        combine(viewModel.screenStateFlow, openBookFlow, PredicateUtils(3, null))
            .collectLatest(LibraryStateCollector(viewModel, null))
    }
}
