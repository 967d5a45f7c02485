package app.reader

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Double tap puts the page back to its untransformed state.
private fun doubleTapInput(
  offset: MutableState<Offset>,
  scale: MutableFloatState,
  rotation: MutableFloatState,
): suspend PointerInputScope.() -> Unit = {
  detectTapGestures(
    onDoubleTap = {
      scale.floatValue = 1f
      rotation.floatValue = 0f
      offset.value = Offset.Zero
    },
  )
}
