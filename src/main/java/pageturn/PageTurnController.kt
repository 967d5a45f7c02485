package pageturn

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Carries the page turns asked for by hardware keys from the activity to the open reader. One
 * instance serves the whole app.
 */
class PageTurnController {
    /** tryEmit never suspends: a turn that finds the buffer full is dropped. */
    val events = MutableSharedFlow<PageTurnDirection>(extraBufferCapacity = 8)
}
