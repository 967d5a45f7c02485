/*
 * Resets selection state and moves the reader to a new location, restarting the reading session
 * there.
 */
package app.reader

import org.readium.r2.shared.publication.Locator

internal suspend fun resetAndEmitLocator(viewModel: ReaderViewModel, location: Locator) {
    viewModel.layoutAlias.value = null
    viewModel.selectedSearchResult.value = null
    // Closes the old session before opening one at the new location, so the two never overlap.
    viewModel.endCurrentSession()
    viewModel.startSession(location)
    viewModel.jumpTo(location)
    viewModel.onLocatorChanged(location)
}
