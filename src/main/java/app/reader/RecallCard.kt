/*
 * Renders the recall card as one scrolling column: a header, then either a loading badge or the
 * passage chosen by pageState, an optional pager, and a button that calls onRecall. The caller
 * owns pageState, which this code both reads and writes from the pager arrows. Because it is
 * Compose state, each arrow tap recomposes the card with another passage. pageCount arrives
 * separately from passages, and the shown index is checked against passages, not against
 * pageCount.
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
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import ui.LoadingSize
import app.widget.ScrollbarUi.LabeledBadge as ReaderLoadingState
import app.widget.verticalScrollbar

/**
 * Recall Context card content.
 */
@Composable
private fun RecallCard(
    scrollState: ScrollState,
    isLoading: Boolean,
    passages: List<String>,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    showPager: Boolean,
    onRecall: () -> Unit,
    pageState: MutableIntState,
    pageCount: Int
) {
    // Padding comes before verticalScroll, so the 24 dp inset sits outside the scrolling area. The
    // scrollbar modifier gets the same scrollState, so it follows this scroll position.
    Column(
        modifier = Modifier
            .padding(24.dp)
            .verticalScroll(scrollState)
            .verticalScrollbar(scrollState)
    ) {
        Row(
            modifier = Modifier.padding(bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.Memory,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = "Recall Context",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge
            )
        }
        HorizontalDivider()
        Spacer(modifier = Modifier.height(16.dp))

        // While loading, the badge takes the place of both the passage and the pager, and the
        // recall button below is disabled.
        if (isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 40.dp),
                contentAlignment = Alignment.Center
            ) {
                ReaderLoadingState(
                    text = "Recalling recent passages...",
                    size = LoadingSize.Large
                )
            }
        } else {
            val safeIndex = pageState.intValue
            // An index outside passages, for example with an empty list, falls back to an empty
            // string, so the card shows no text and does not throw.
            val rawText = if (safeIndex in passages.indices) passages[safeIndex] else ""
            val text = rawText.trim()
            // Bold the first sentence when more text follows it.
            val firstSentenceEnd = text.indexOfFirst { it == '.' || it == '!' || it == '?' }
            // indexOfFirst returns -1 when there is no '.', '!' or '?'. A mark at index 0 or at
            // the last character also fails this test, so in those cases the text renders plain.
            // Example: "Wait! Then he left." finds '!' at 4, which is below the last index 18, so
            // "Wait!" is bold and " Then he left." follows in the normal weight.
            if (firstSentenceEnd > 0 && firstSentenceEnd < text.length - 1) {
                val bolded = buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                        append(text.substring(0, firstSentenceEnd + 1))
                    }
                    // The split falls right after the mark, so the rest of the text keeps its
                    // leading space.
                    append(text.substring(firstSentenceEnd + 1))
                }
                Text(
                    text = bolded,
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = fontSize,
                    lineHeight = lineHeight
                )
            } else {
                Text(
                    text = text,
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = fontSize,
                    lineHeight = lineHeight
                )
            }
            // The arrows write pageState directly. Each handler clamps the step to 0 or to
            // pageCount - 1, and the enabled checks turn off an arrow at either end.
            if (showPager) {
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(
                        onClick = { pageState.intValue = (pageState.intValue - 1).coerceAtLeast(0) },
                        modifier = Modifier.size(44.dp),
                        enabled = pageState.intValue > 0
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                            contentDescription = "Previous page"
                        )
                    }
                    // The label is one-based. With pageCount 3 and index 2 it reads "Page 3 of 3",
                    // and the next arrow is disabled because 2 is not below 2.
                    Text(
                        text = "Page ${pageState.intValue + 1} of $pageCount",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    IconButton(
                        onClick = { pageState.intValue = (pageState.intValue + 1).coerceAtMost(pageCount - 1) },
                        modifier = Modifier.size(44.dp),
                        enabled = pageState.intValue < pageCount - 1
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                            contentDescription = "Next page"
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        // The button is disabled while isLoading is true, so onRecall cannot fire again during a
        // load that is on screen.
        Button(
            onClick = onRecall,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            enabled = !isLoading
        ) {
            Text(text = "Recall from recent")
        }
    }
}
