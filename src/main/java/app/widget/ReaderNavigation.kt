package app.widget

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.readium.r2.shared.publication.Locator

/** The places that the reader is asked to go to (a chapter of the contents, a search result); the page view follows them. */
class ReaderNavigation {
    private val requests = MutableSharedFlow<Locator>(extraBufferCapacity = 1)
    val flow: Flow<Locator> = requests

    fun navigate(locator: Locator) {
        requests.tryEmit(locator)
    }
}
