/*
 * When not animated, hides the flag for 55 ms per stagger index, so index 3 waits 165 ms.
 */
package ui.tutorial

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun VisibilityDelay(animated: Boolean, staggerIndex: Int, visibleState: MutableState<Boolean>) {
    if (!animated) {
        visibleState.value = false
        delay(staggerIndex * 55L)
        visibleState.value = true
    }
}
