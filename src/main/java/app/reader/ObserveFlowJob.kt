/*
 * Mirrors the flow of a ReaderNavigation into a Compose state and calls a handler after each
 * emission.
 */
package app.reader

import androidx.compose.runtime.MutableState
import app.widget.ReaderNavigation

internal suspend fun observeFlowJob(flowHolder: ReaderNavigation?, stateHolder: MutableState<Any?>, handler: () -> Unit) {
    // A null holder or a null flow ends the call without collecting.
    val flow = flowHolder?.flow ?: return
    flow.collect { value ->
        stateHolder.value = value
        // Runs after the store, so the handler already sees the new value.
        handler()
    }
}
