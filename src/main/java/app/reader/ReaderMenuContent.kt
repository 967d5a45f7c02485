/*
 * Builds the reader's top bar as one Compose row: a back button, a title that takes the remaining
 * width, an optional battery indicator, then a group of action buttons. It holds no state of its
 * own. All values and click handlers come from the parameters, and each click is forwarded to the
 * matching Action. Sizes arrive as Float and become dp where used. The fourth action slot depends
 * on layoutMode.
 */
package app.reader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * contentWidth sets the row height, headerPadding the back button's size, textSize the back
 * arrow's size and titleColor the title's font size, and each Float is read as dp.
 */
@Composable
internal fun ReaderMenuContent(
    contentWidth: Float,
    headerSlot: Action,
    headerPadding: Float,
    showProgress: Boolean,
    iconSize: Float,
    tintColor: Color,
    textSize: Float,
    title: String,
    titleColor: TextUnit,
    onTocClick: Action,
    onSearchClick: Action,
    onHighlightsClick: Action,
    layoutMode: String,
    scrollEnabled: Boolean,
    onManualClick: Action,
    onRecallClick: Action,
    onSettingsClick: Action,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(contentWidth.dp)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // headerSlot is the back button's click handler, and the arrow has no content description.
        IconButton(
            onClick = headerSlot,
            modifier = Modifier.size(headerPadding.dp),
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
                tint = tintColor,
                modifier = Modifier.size(textSize.dp),
            )
        }

        // Title takes the remaining width
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 4.dp),
        ) {
            // The weighted Box is measured after the fixed-size items, so a long title is cut to
            // one line with an ellipsis instead of pushing the icons off the row.
            Text(
                text = title,
                color = tintColor,
                fontSize = titleColor,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        if (showProgress) {
            // The end gap scales with iconSize, so an iconSize of 4 gives 24 dp before the action
            // icons.
            BatteryIndicator(
                level = batteryLevel(),
                tintColor = tintColor,
                iconSize = iconSize,
                modifier = Modifier.padding(end = (6 * iconSize).dp)
            )
        }

        // The buttons sit with no spacing between them, and each showCard gets an icon, a label,
        // the shared tint, its own click handler and iconSize.
        Row(
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            modifier = Modifier.padding(end = 2.dp),
        ) {
            showCard(Icons.Filled.Menu, "TOC", tintColor, onTocClick, iconSize)
            showCard(searchIcon(), "Search", tintColor, onSearchClick, iconSize)
            showCard(highlightsIcon(), "Highlights", tintColor, onHighlightsClick, iconSize)

            // Only the exact string "manual" (the book's session mode) shows the session toggle; any
            // other layoutMode shows Recall in this slot.
            if (layoutMode == "manual") {
                // In manual mode the toggle receives scrollEnabled and onManualClick in place of
                // the Recall button.
                ClickableRow(scrollEnabled, tintColor, onManualClick, iconSize)
            } else {
                showCard(recallIcon(), "Recall", tintColor, onRecallClick, iconSize)
            }

            // Settings stays the last button in every mode.
            showCard(settingsIcon(), "Settings", tintColor, onSettingsClick, iconSize)
        }
    }
}
