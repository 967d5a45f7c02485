package ui.graphics

import android.graphics.Canvas

abstract class CanvasHolder {

    companion object {
        // Target used by an AndroidCanvas until a real canvas is set
        val placeholderCanvas = Canvas()

        /**
         * Throws ClassCastException for any CanvasOps that is not an AndroidCanvas.
         */
        fun CanvasOps.asAndroidCanvas() = (this as AndroidCanvas).targetCanvas
    }
}
