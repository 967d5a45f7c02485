/*
 * Draws one tutorial slide's cards on the tutorial grid. Each CardData's row and column ranges
 * become a GridPlacement, each card sits in a fading AnimatedVisibility, and a custom Layout with
 * GridLayout as its measure policy places the children. The whole slide is moved sideways in the
 * graphics layer, so a change of offset needs no new measurement. Each card's visible flag is
 * remembered per card and handed to VisibilityDelay, which is launched once per card together with
 * the card's index.
 */
package ui.tutorial

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The grid cells a card covers; the end of each range is exclusive. */
internal data class GridPlacement(val columnStart: Int, val columnEnd: Int, val rowStart: Int, val rowEnd: Int)

/** Where GridLayout puts one child, in pixels. */
internal data class PlacedBox(val x: Int, val y: Int, val width: Int, val height: Int)

/**
 * One slide's cards on the 6 x 12 grid, shifted sideways by [offset] pixels. Unless [reduceMotion]
 * is set, the cards appear one after another.
 */
@Composable
internal fun CardSlideContent(cards: List<CardData>, offset: Float, reduceMotion: Boolean) {
    Layout(
        modifier = Modifier.fillMaxSize().graphicsLayer { translationX = offset },
        measurePolicy = GridLayout(12.dp),
        content = {
            cards.forEachIndexed { index, card ->
                val placement = GridPlacement(card.col.first, card.col.last + 1, card.row.first, card.row.last + 1)
                // When reduceMotion is set the card starts visible and shows at once with no fade;
                // otherwise it starts hidden until the flag turns true.
                val visible = remember(card) { mutableStateOf(reduceMotion) }
                // Keyed on the card, so the effect starts again only when the card itself changes,
                // not on every recomposition.
                LaunchedEffect(card) { VisibilityDelay(reduceMotion, index, visible) }
                // Only HIGHLIGHT cards take the primaryContainer colour; PLAIN ones keep the
                // default card colours.
                val colors = if (card.variant == CardVariant.HIGHLIGHT) {
                    CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                } else {
                    CardDefaults.cardColors()
                }
                // The placement modifier sits on the AnimatedVisibility, which is the direct child
                // that the Layout measures and places.
                AnimatedVisibility(visible.value, modifier = GridPlacementModifier(placement), enter = fadeIn()) {
                    Card(colors = colors) {
                        Row(modifier = Modifier.fillMaxSize().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(card.icon, contentDescription = null)
                            Column(modifier = Modifier.padding(start = 12.dp)) {
                                Text(card.title, fontWeight = FontWeight.SemiBold)
                                Text(card.subtitle, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        },
    )
}
