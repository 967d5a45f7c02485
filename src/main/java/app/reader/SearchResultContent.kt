/*
 * Lays out a full-width bar with a dimmed search icon and label on the left and two text buttons
 * on the right, pushed to opposite ends by SpaceBetween. The first button holds StartHereButton
 * and calls topContent. The second holds BackButtonContent and calls bottomContent. Horizontal
 * spacing comes from itemSpacing times 6 and vertical button padding from itemSpacing times 3,
 * while gap sizes both icons.
 */
package app.reader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Bar shown while viewing a search result: a "Viewing search result" label
 * on the left and two buttons on the right.
 */
@Composable
fun SearchResultContent(
    horizontalPadding: Dp,
    verticalPadding: Dp,
    itemSpacing: Dp,
    containerColor: Color,
    gap: Dp,
    fontSize: TextUnit,
    topContent: () -> Unit,
    bottomContent: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // contentDescription is null, so the icon is decorative and the label beside it
            // carries the meaning.
            Icon(
                imageVector = searchIcon(),
                contentDescription = null,
                modifier = Modifier.size(gap),
                tint = containerColor.copy(alpha = 0.7f)
            )

            // For example, an itemSpacing of 2.dp makes this gap 12.dp.
            Spacer(modifier = Modifier.width(itemSpacing * 6))

            Text(
                text = "Viewing search result",
                color = containerColor.copy(alpha = 0.7f),
                fontSize = fontSize
            )
        }

        // The gap between the two buttons uses the same itemSpacing * 6 as the left-side spacer.
        Row(
            horizontalArrangement = Arrangement.spacedBy(itemSpacing * 6)
        ) {
            // Both buttons share these values so they match; itemSpacing of 2.dp gives 12.dp
            // horizontal and 6.dp vertical padding.
            val buttonPadding =
                PaddingValues(horizontal = itemSpacing * 6, vertical = itemSpacing * 3)
            TextButton(
                onClick = topContent,
                contentPadding = buttonPadding
            ) {
                // Uses the full containerColor, unlike the 0.7 alpha on the left-side icon and
                // label.
                StartHereButton(
                    textColor = containerColor,
                    fontSize = fontSize,
                )
            }
            TextButton(
                onClick = bottomContent,
                contentPadding = buttonPadding
            ) {
                // itemSpacing's value is the spacing multiplier.
                BackButtonContent(
                    iconSize = gap,
                    color = containerColor,
                    sw = itemSpacing.value,
                    fontSize = fontSize
                )
            }
        }
    }
}
