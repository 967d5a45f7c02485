/*
 * Emits the locator on bookEventFlow, then passes it to onLocatorChanged.
 */
package app.reader

import org.readium.r2.shared.publication.Locator

private suspend fun ReaderViewModel.goToLocator(locator: Locator) {
  bookEventFlow.emit(locator)
  onLocatorChanged(locator)
}
