/*
 * Collects aiEntitled while this composable stays in composition and passes each value, with the
 * view model, to ReaderStateCollector.updateReaderState.
 */
package app.reader

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

@Composable
fun ReaderFlowCollector2(viewModel: ReaderViewModel) {
    // Keyed on viewModel, so a different view model cancels this collection and starts a new one.
    LaunchedEffect(viewModel) {
        viewModel.aiEntitled.collect { state -> ReaderStateCollector.updateReaderState(state, viewModel) }
    }
}
