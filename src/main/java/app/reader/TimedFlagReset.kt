/*
 * Shows a flag for a set time and then hides it.
 */
package app.reader

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun timedFlagReset(message: String?, seconds: Int, visible: MutableState<Boolean>, token: MutableIntState) {
  // A null message hides the flag at once, without bumping the token.
  if (message == null) { visible.value = false; return }
  visible.value = true
  token.intValue = token.intValue + 1
  // The Long multiplier avoids Int overflow, so 3 seconds gives a wait of 3000 ms.
  kotlinx.coroutines.delay(seconds * 1000L)
  visible.value = false
}
