/*
 * Copies every value a flow emits into a Compose state until the flow completes.
 */
package app.reader

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow

internal suspend fun collectFlowJob(flow: Flow<Any?>?, state: MutableState<Any?>) {
    // A null flow returns at once and leaves the state unchanged.
    flow?.collect { result -> state.value = result }
}
