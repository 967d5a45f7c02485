package app.reader

import org.readium.r2.shared.publication.Locator

private suspend fun resetAndEmitLocator(viewModel: ReaderViewModel, location: Locator) {
    viewModel.layoutAlias.value = null
    viewModel.pendingRequestFlow.value = null
    // The old session ends before a new one starts here, and listeners are notified last.
    viewModel.endSession()
    viewModel.startSession(location)
    viewModel.tasteState = true
    viewModel.bookLocation.emit(location)
    viewModel.onLocatorChanged(location)
}
