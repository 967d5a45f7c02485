/*
 * Sets the view model's locatorFlow to the locator after a two-second delay; cancelling the wait
 * skips it.
 */
package app.reader

import kotlinx.coroutines.delay
import org.readium.r2.shared.publication.Locator

class DelayedLocatorSave(private val viewModel: ReaderViewModel, private val locator: Locator) {
    suspend fun save() {
        // Publish the locator after 2000ms
        delay(2000)
        viewModel.locatorFlow.value = locator
    }
}
