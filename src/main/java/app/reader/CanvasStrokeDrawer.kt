/*
 * Paints two crossing lines with round caps in a fixed color and stroke width, so an instance can
 * be passed anywhere a (DrawScope) -> Unit draw block is expected.
 */
package app.reader

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope

class CanvasStrokeDrawer internal constructor(private val strokeWidth: Float, private val color: Color) :
    (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // Draws an X inset by 15% of the width
        val inset = drawScope.size.width * 0.15f
        // The vertical inset is also taken from the width, so on a 100x60 area the lines run from
        // (15,15) to (85,45) and from (85,15) to (15,45).
        val right = drawScope.size.width - inset
        val bottom = drawScope.size.height - inset

        drawScope.drawLine(
            color,
            Offset(inset, inset),
            Offset(right, bottom),
            strokeWidth,
            StrokeCap.Round
        )

        drawScope.drawLine(
            color,
            Offset(right, inset),
            Offset(inset, bottom),
            strokeWidth,
            StrokeCap.Round
        )
    }
}
