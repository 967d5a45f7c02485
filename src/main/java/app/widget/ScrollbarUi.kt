/*
 * Holds small Compose helpers: a boolean composition local with a composable that provides it to a
 * subtree, two composables that draw one filled and two outlined primary-colored dots
 * (LabeledBadge adds a label and scales with EntityInsertAdapter), and a top-level Modifier
 * extension that forwards to scrollbarModifier with unspecified colors. The dot composables read
 * only MaterialTheme, never DefaultStyle.
 */
package app.widget

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ui.LoadingSize as EntityInsertAdapter

/**
 * General UI helpers for scrollbars and dot indicators.
 */
object ScrollbarUi {

    /**
     * Static local: readers outside any ToggleSwitch get false, and a changed value recomposes the
     * whole provided subtree rather than only the places that read it.
     */
    val DefaultStyle = staticCompositionLocalOf { false }

    @Composable
    fun ToggleSwitch(checked: Boolean, content: @Composable () -> Unit) {
        // The nearest enclosing ToggleSwitch wins, so a nested call overrides checked for its own
        // content only.
        CompositionLocalProvider(DefaultStyle provides checked, content = content)
    }

    /**
     * Row of one filled and two outlined dots.
     */
    @Composable
    fun SkeletonRows(modifier: Modifier = Modifier, height: Float) {
        // The modifier goes to the Row only; each dot starts from a plain Modifier.
        Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
            // Filled dot
            Box(modifier = Modifier.size(height.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary))
            // Outlined dots
            repeat(2) {
                // Outlined dots have no background, so whatever is behind shows inside the 1dp
                // ring; with height 8 the row is 3*8 + 2*3 = 30dp wide.
                Box(modifier = Modifier.size(height.dp).clip(CircleShape).border(1.dp, MaterialTheme.colorScheme.primary, CircleShape))
            }
        }
    }

    /**
     * Row of dots above a label text.
     */
    @Composable
    @JvmStatic
    fun LabeledBadge(modifier: Modifier = Modifier, text: String, size: EntityInsertAdapter = EntityInsertAdapter.Medium) {
        // Dot size, gap and text style all follow size; for Medium the dots are 8dp with 6dp gaps,
        // the row is 3*8 + 2*6 = 36dp wide and the spacer below is 12dp.
        val squareSize = when (size) {
            EntityInsertAdapter.Small -> 6f
            EntityInsertAdapter.Medium -> 8f
            EntityInsertAdapter.Large -> 12f
        }
        val spacing = when (size) {
            EntityInsertAdapter.Small -> 4f
            EntityInsertAdapter.Medium -> 6f
            EntityInsertAdapter.Large -> 8f
        }
        val textStyle = when (size) {
            EntityInsertAdapter.Small -> MaterialTheme.typography.bodySmall
            EntityInsertAdapter.Medium -> MaterialTheme.typography.bodyMedium
            EntityInsertAdapter.Large -> MaterialTheme.typography.bodyLarge
        }
        // The modifier applies to the Column only, which centers the dot row and the label
        // horizontally.
        Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
            Row(horizontalArrangement = Arrangement.spacedBy(spacing.dp), verticalAlignment = Alignment.CenterVertically) {
                // Filled dot
                Box(modifier = Modifier.size(squareSize.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary))
                // Outlined dots
                repeat(2) {
                    Box(modifier = Modifier.size(squareSize.dp).clip(CircleShape).border(1.dp, MaterialTheme.colorScheme.primary, CircleShape))
                }
            }
            // Label text
            Spacer(modifier = Modifier.height((spacing * 2).dp))
            Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = textStyle)
        }
    }

}

    /**
     * Both colors fall back to onSurface inside scrollbarModifier, which the drawer uses for the
     * track outline and the dot over a transparent fill; the container also gets 16dp of end
     * padding for the bar.
     */
    fun Modifier.verticalScrollbar(scrollState: ScrollState): Modifier {
        return scrollbarModifier(thumbColor = Color.Unspecified, trackColor = Color.Unspecified, scrollState = scrollState)
    }
