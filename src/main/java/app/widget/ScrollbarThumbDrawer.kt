package app.widget

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Draws a minimal scrollbar track with a "dot" on the right edge.
 */
class ScrollbarThumbDrawer(
    private val scrollState: ScrollState,
    private val trackColor: Color,
    private val thumbColor: Color,
    private val dotColor: Color
) : (ContentDrawScope) -> Unit {

    override fun invoke(drawScope: ContentDrawScope) {
        // Content is drawn first so the scrollbar paints on top of it. Without this call,
        // drawWithContent would show only the scrollbar.
        drawScope.drawContent()

        val maxValue = scrollState.maxValue.toFloat()
        // A max of zero means the content fits. This check also prevents the division by zero in
        // scrollProgress below.
        if (maxValue <= 0f) {
            // No scrollable content, don't draw the scrollbar.
            return
        }

        val scrollbarWidth = with(drawScope) { 2.dp.toPx() } // The width of the track.
        val scrollbarHeight = drawScope.size.height // Use full height.
        // The track sits 7dp past the right edge of the draw area, inside the 16dp end padding
        // that scrollbarModifier adds.
        val xOffset = drawScope.size.width + with(drawScope) { 7.dp.toPx() }

        // Calculate the Y position of the dot based on scroll fraction.
        val scrollProgress = scrollState.value.toFloat() / maxValue
        val dotRadius = with(drawScope) { 5.dp.toPx() }
        // The dot center moves from dotRadius to height minus dotRadius, so the dot stays on the
        // track. For example, height 200px, radius 10px and progress 0.5 gives 0.5 * 180 + 10 =
        // 100.
        val dotY = (scrollProgress.coerceIn(0f, 1f) * (scrollbarHeight - (dotRadius * 2)).coerceAtLeast(1f)) + dotRadius

        // Draw the pill-shaped track
        drawScope.drawRoundRect(
            color = trackColor,
            topLeft = Offset(xOffset - scrollbarWidth / 2, 0f),
            size = Size(scrollbarWidth, scrollbarHeight),
            cornerRadius = CornerRadius(scrollbarWidth / 2, scrollbarWidth / 2)
        )

        // Draw the pill-shaped border (outline)
        drawScope.drawRoundRect(
            color = thumbColor,
            topLeft = Offset(xOffset - scrollbarWidth / 2, 0f),
            size = Size(scrollbarWidth, scrollbarHeight),
            cornerRadius = CornerRadius(scrollbarWidth / 2, scrollbarWidth / 2),
            style = Stroke(width = with(drawScope) { 1.dp.toPx() })
        )

        // Draw the single dot (at the position of the scroll)
        drawScope.drawCircle(
            color = dotColor,
            radius = dotRadius,
            center = Offset(xOffset, dotY)
        )
    }
}
