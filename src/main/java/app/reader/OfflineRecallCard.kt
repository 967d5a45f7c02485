/*
 * Renders one page of a chapter, already split into chunks, inside a padded column that scrolls
 * and shows a scrollbar, under a heading with a close button. The page index lives in the caller's
 * MutableIntState. Reading its intValue here makes the card recompose whenever the paging buttons
 * or the caller change it. The page text is trimmed, and the part up to and including its first
 * '.', '!' or '?' is drawn in bold. When showPageControls is true, the previous and next buttons
 * move that shared index within 0 until offlineRecallPageCount.
 */
package app.reader

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.widget.verticalScrollbar

// Content of the Offline Recall card: a heading with a close button, the current page chunk
// with its first sentence in bold, and optional paging controls.

@androidx.compose.runtime.Composable
fun OfflineRecallCard(
    scrollState: ScrollState,
    chapterPageChunks: List<String>,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    showPageControls: Boolean, // If true, shows previous/next buttons and the page position
    onClose: () -> Unit,
    offlineRecallState: MutableIntState,
    offlineRecallPageCount: Int,
) {
    // verticalScroll and verticalScrollbar share one scrollState, so the scrollbar follows the
    // scroll offset. Padding comes before them, so it stays outside the scrolled content.
    Column(
        modifier =
        Modifier
            .padding(24.dp)
            .verticalScroll(scrollState)
            .verticalScrollbar(scrollState),
    ) {
        // Heading
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.MenuBook,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    text = "Offline Recall",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            // The card only calls onClose; hiding it is left to the caller.
            IconButton(onClick = onClose) {
                Icon(Icons.Default.Close, contentDescription = "Close")
            }
        }
        HorizontalDivider(Modifier.padding(vertical = 16.dp))

        // Display page content
        val currentPage = offlineRecallState.intValue
        // An index outside chapterPageChunks, such as any index on an empty list, yields an empty
        // string instead of throwing, so the body is simply blank.
        val chunk = chapterPageChunks.getOrNull(currentPage) ?: ""
        val trimmed = chunk.trim()
        // indexOfFirst returns -1 when the chunk has no terminator, which then falls through to
        // the plain branch.
        val segmentEnd = trimmed.indexOfFirst { it == '.' || it == '!' || it == '?' }
        val annotatedString = buildAnnotatedString {
            // Bold is used only when the terminator is neither the first nor the last character.
            // For "Hi. There", segmentEnd is 2 and the length is 9, so "Hi." is bold and " There"
            // plain. For "Done.", segmentEnd 4 equals length - 1, so everything is plain and a
            // one-sentence chunk is never fully bold.
            if (segmentEnd > 0 && segmentEnd < trimmed.length - 1) {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    // The end index segmentEnd + 1 keeps the punctuation inside the bold span.
                    append(trimmed.substring(0, segmentEnd + 1))
                }
                // The rest starts right after the punctuation and keeps its leading space.
                append(trimmed.substring(segmentEnd + 1))
            } else {
                append(trimmed)
            }
        }
        Text(
            text = annotatedString,
            modifier = Modifier.fillMaxWidth(),
            fontSize = fontSize,
            lineHeight = lineHeight,
        )

        // Controls (previous, page position, next)
        if (showPageControls) {
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onClick re-reads intValue instead of the captured currentPage, so the bound
                // check uses the latest value. enabled is computed from this composition's value.
                IconButton(
                    onClick = {
                        if (offlineRecallState.intValue > 0) offlineRecallState.intValue -= 1
                    },
                    modifier = Modifier.size(44.dp),
                    enabled = currentPage > 0,
                ) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous page")
                }
                // Shows a one-based position: index 0 reads "Page 1 of N".
                Text(
                    text = "Page ${currentPage + 1} of $offlineRecallPageCount",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Next stops at offlineRecallPageCount - 1, so with a count of 1 both buttons are
                // disabled.
                IconButton(
                    onClick = {
                        if (offlineRecallState.intValue < offlineRecallPageCount - 1) offlineRecallState.intValue += 1
                    },
                    modifier = Modifier.size(44.dp),
                    enabled = currentPage < offlineRecallPageCount - 1,
                ) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next page")
                }
            }
        }
    }
}
