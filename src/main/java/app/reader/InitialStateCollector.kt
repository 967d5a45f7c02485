/*
 * Combines the view model's state, preferences and layout flows and passes each combined triple to
 * applyInitialState whenever any of them emits.
 */
package app.reader

import app.viewmodel.ReaderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine

private suspend fun CoroutineScope.collectInitialState(viewModel: ReaderViewModel) =
    combine(viewModel.stateFlow, viewModel.preferencesFlow, viewModel.layoutFlow) { state, preferences, layout ->
        Triple(state, preferences, layout)
    }.collect { viewModel.applyInitialState(it) }
