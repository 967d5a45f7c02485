package app.reader

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Pinch, rotate and pan gestures update the page transform (the zoomed image's, RecallImagePreview).
internal fun transformInput(
  offset: MutableState<Offset>,
  scale: MutableFloatState,
  rotation: MutableFloatState,
): suspend PointerInputScope.() -> Unit = {
  detectTransformGestures { _, pan, zoom, turn ->
    scale.floatValue *= zoom
    // Changes accumulate per event: zoom multiplies scale, turn and pan add.
    rotation.floatValue += turn
    offset.value += pan
  }
}
