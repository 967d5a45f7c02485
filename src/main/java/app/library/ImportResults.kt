/*
 * Suspends while collecting flow, handing every emitted value to a collector built by T.a1_2 from
 * the view model and both callbacks.
 */
package app.library

import kotlinx.coroutines.flow.Flow

internal suspend fun collectImportResults(
    flow: Flow<*>,
    viewModel: LibraryViewModel,
    onImportComplete: () -> Unit,
    onItemSaved: (Any?) -> Unit,
) {
    flow.collect(T.a1_2(viewModel, onImportComplete, onItemSaved, 5))
}
