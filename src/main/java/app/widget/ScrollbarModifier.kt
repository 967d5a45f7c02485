package app.widget

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Adds a vertical scrollbar (a track with a single moving dot) at the right edge of a scrollable container.
 * Unspecified colors fall back to the theme's onSurface color.
 * Usage: Modifier.scrollbarModifier(thumbColor = ...,trackColor = ...,scrollState = ...)
 */
fun Modifier.scrollbarModifier(thumbColor: Color, trackColor: Color, scrollState: ScrollState): Modifier = composed {
    val objects = MaterialTheme.colorScheme
    val defaultThumb = objects.onSurface
    val defaultTrack = objects.onSurface
    val thumb = if (thumbColor == Color.Unspecified) defaultThumb else thumbColor
    // Unspecified colors fall back to onSurface. The track argument becomes the dot color, and the
    // track fill itself is always transparent.
    val track = if (trackColor == Color.Unspecified) defaultTrack else trackColor
    // Add space for the scrollbar track
    val rigth = padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
    // Draw the scrollbar
    val drawScope = remember(scrollState, thumb, track) { ScrollbarThumbDrawer(scrollState, Color.Transparent, thumb, track) }
    // Padding comes before drawWithContent, so the draw area is already inset by 16dp. That leaves
    // room for the track drawn 7dp past its right edge.
    return@composed rigth.drawWithContent(drawScope)
}
