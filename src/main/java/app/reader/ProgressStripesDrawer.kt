/*
 * Draws a segmented progress bar as a DrawScope function. One pass lays track-coloured stripes
 * across the full width. A second pass paints progress-coloured stripes over the filled fraction
 * with the same width and step, so fill stripes land on the track stripes.
 */
package app.reader

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

internal class ProgressStripesDrawer(
    val progress: Float,
    val trackColor: Color,
    val progressColor: Color
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            // A zero or negative width or height draws nothing and ends the pass early.
            if (size.width <= 0f || size.height <= 0f) return@with

            // Stripes are 4 dp wide with 3 dp gaps, each at least 1 px. At density 2 the step is 8
            // + 6 = 14 px.
            val stripeWidth = max(4f.dp.toPx(), 1f)
            val stripeGap = max(3f.dp.toPx(), 1f)
            val step = stripeWidth + stripeGap

            var x = 0f
            while (x < size.width) {
                drawRect(
                    color = trackColor,
                    topLeft = Offset(x, 0f),
                    size = Size(width = minOf(stripeWidth, size.width - x), height = size.height)
                )
                x += step
            }

            // Progress is clamped to 0..1. At 0.5 on a 100 px bar, 50 px are filled, and the last
            // stripe is clipped to filled - x.
            val filled = max(0f, min(1f, progress)) * size.width
            x = 0f
            while (x < filled) {
                drawRect(
                    color = progressColor,
                    topLeft = Offset(x, 0f),
                    size = Size(width = minOf(stripeWidth, filled - x), height = size.height)
                )
                x += step
            }
        }
    }
}
