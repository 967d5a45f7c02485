/*
 * Renders the body of a definition card as one scrolling column. A header holds an icon, the
 * selected word and a close button. Below it comes one of three bodies: a loading indicator, a
 * not-found message when definitions is null or empty, or the entries in pageItems. The emptiness
 * check looks at definitions, but the entries drawn come from pageItems, so the caller supplies
 * the slice for the current page. In paged mode the arrow buttons only change pagerState within 0
 * until totalDefinitionPages. Choosing pageItems for the new index is left to the caller.
 */
package app.reader

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.backup.Definition
import ui.LoadingIndicator
import ui.LoadingSize as LoadingIndicatorSize
import app.widget.verticalScrollbar
import androidx.compose.material.icons.automirrored.filled.MenuBook

@Composable
fun DefinitionCardContent(
    scrollState: ScrollState,
    loading: Boolean,
    definitions: List<Definition>?,
    selectedWord: String,
    pageItems: List<Definition>,
    pagedModeEnabled: Boolean,
    totalDefinitionPages: Int,
    pagerState: MutableIntState,
    onAiClicked: () -> Unit,
    fontSize: TextUnit,
    lineHeight: TextUnit,
) {
    // Padding comes before verticalScroll, so the 24 dp inset stays fixed outside the scrolling
    // content. The scrollbar reads the same ScrollState, so it tracks the column's offset.
    Column(
        modifier = Modifier
            .padding(24.dp)
            .verticalScroll(scrollState)
            .verticalScrollbar(scrollState)
    ) {
        // SpaceBetween pushes the icon-and-word group to the start and the close button to the
        // end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The book icon has no content description, so accessibility services skip it and
                // read only the word beside it.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.MenuBook,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = selectedWord,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            // The close button calls onAiClicked, so what happens on dismissal is decided by the
            // caller.
            IconButton(onClick = onAiClicked) {
                Icon(Icons.Filled.Close, contentDescription = null)
            }
        }
        Spacer(modifier = Modifier.height(16.dp))

        // Loading takes priority: the indicator shows while loading is true, even if definitions
        // already holds entries.
        if (loading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 40.dp),
                contentAlignment = Alignment.Center,
            ) {
                LoadingIndicator(message = "Fetching definition...", size = LoadingIndicatorSize.Large)
            }
        } else if (definitions.isNullOrEmpty()) {
            // Reached only when not loading and definitions is null or has no entries; the word
            // appears in quotes in the message.
            Text(
                "No definition found for \"$selectedWord\"",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = fontSize,
                lineHeight = lineHeight,
            )
        } else {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Only pageItems is iterated here. If it is empty while definitions is not, the
                // column renders nothing and only the page controls may show.
                pageItems.forEach { def ->
                    if (def.partOfSpeech.isNotEmpty()) {
                        // The part-of-speech label and its 4 dp spacer are drawn only when
                        // partOfSpeech is non-empty; otherwise the meaning starts the entry.
                        Text(
                            def.partOfSpeech,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                    Text(def.meaning, fontSize = fontSize, lineHeight = lineHeight)
                    // Each entry, including the last, is followed by a 16 dp gap before the next
                    // entry or the page controls.
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
            // The page controls sit inside the definitions branch, so they are hidden while
            // loading or when no definitions exist, even in paged mode.
            if (pagedModeEnabled) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The index is read once for the enabled flags and the label. Each onClick
                    // reads intValue again, so the index stays within bounds even if it changed
                    // after this composition.
                    val index = pagerState.intValue
                    val canGoBack = index > 0
                    IconButton(
                        onClick = { if (pagerState.intValue > 0) pagerState.intValue-- },
                        modifier = Modifier.size(44.dp),
                        enabled = canGoBack,
                    ) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null)
                    }
                    // The label is one-based: index 0 with 3 pages shows "Page 1 of 3".
                    Text(
                        "Page ${index + 1} of $totalDefinitionPages",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The last valid index is totalDefinitionPages - 1. With 3 pages, index 2
                    // disables forward, and with 0 or 1 pages forward is disabled at index 0.
                    val canGoForward = index < totalDefinitionPages - 1
                    IconButton(
                        onClick = {
                            if (pagerState.intValue < totalDefinitionPages - 1) pagerState.intValue++
                        },
                        modifier = Modifier.size(44.dp),
                        enabled = canGoForward,
                    ) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
                    }
                }
            }
        }
    }
}
