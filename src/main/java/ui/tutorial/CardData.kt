/*
 * Immutable value for one tutorial card, with its look and its column and row ranges.
 */
package ui.tutorial

import androidx.compose.ui.graphics.vector.ImageVector

internal data class CardData(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
    val variant: CardVariant,
    val col: IntRange,
    val row: IntRange,
)
