/*
 * Groups a tutorial slide's icon, title, description and its cards.
 */
package ui.tutorial

import androidx.compose.ui.graphics.vector.ImageVector

internal data class SlideData(
    val icon: ImageVector,
    val title: String,
    val desc: String,
    val cards: List<CardData>,
)
