package app.widget

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.readium.r2.shared.publication.Locator

/** The places that the reader is asked to go to (a chapter of the contents, a search result) and the pages it turns; the page view follows them. */
class ReaderNavigation {
    val requests = MutableSharedFlow<Locator>(extraBufferCapacity = 1)
    val flow: Flow<Locator> = requests

    fun navigate(locator: Locator) {
        requests.tryEmit(locator)
    }

    private val pageTurns = MutableSharedFlow<Boolean>(extraBufferCapacity = 8)
    /** Page turns asked for by the page keys: true for the next page. */
    val turns: Flow<Boolean> = pageTurns

    fun turn(forward: Boolean) {
        pageTurns.tryEmit(forward)
    }
}
