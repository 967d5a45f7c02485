/*
 * Draws a resume card into the caller's column. It shows a header whose arrow button calls
 * onContinue, an optional last-session line, a text preview of the page chosen by currentPage,
 * optional previous/next stepping, a relative time badge and a feedback section. currentPage and
 * showRecommendation are hoisted states owned by the caller. The card reads them to pick what to
 * show and writes them from button clicks, so the caller's copies change and recomposition
 * follows. Feedback goes through onRecommendation as a flag plus a reason code, and only the
 * reveal button writes showRecommendation, and only ever to true.
 */
package app.reader

import account.withFlingScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.BorderStroke
import app.widget.verticalScrollbar
import java.util.concurrent.TimeUnit

/**
 * pages is indexed by currentPage for the preview, while totalPages alone bounds the navigation
 * buttons and the page label, so the two counts are not checked against each other here.
 */
@Composable
fun ColumnScope.ResumeCardContent(
    scrollState: ScrollState,
    lastSessionInfo: String?,
    pages: List<String>,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    showNavigation: Boolean,
    lastOpenedAt: Long?,
    onContinue: () -> Unit,
    currentPage: MutableIntState,
    totalPages: Int,
    showRecommendation: MutableState<Boolean>,
    onRecommendation: (Boolean, Int) -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(24.dp)
            .withFlingScroll(scrollState)
            .verticalScrollbar(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // [Icon] [Header Text]   [Continue]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    modifier = Modifier.size(48.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.primary,
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null)
                }
                Spacer(Modifier.width(14.dp))
                Column {
                    Text("Welcome Back", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    Text(
                        "Here's where you left off",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            IconButton(onClick = onContinue) {
                Icon(Icons.Default.ArrowForward, contentDescription = null)
            }
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

        // Last session info
        if (!lastSessionInfo.isNullOrBlank()) {
            // Skipped for null, empty or whitespace-only info, so no bare "Last session:" label
            // appears.
            Text(
                text = "Last session: $lastSessionInfo",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(bottom = 16.dp)
            )
        }

        // Preview of the current page, its first sentence in bold
        val readiumProgressPage = currentPage.intValue
        // An index outside pages, whether negative or too large, yields an empty string, so the
        // preview is blank instead of throwing.
        val currentPageText = pages.getOrNull(readiumProgressPage) ?: ""
        val cleanedText = currentPageText.trim()

        val preview = buildAnnotatedString {
            // Returns -1 when the text has no '.', '!' or '?', which sends the build to the plain
            // branch below.
            val firstEndIndex = cleanedText.indexOfFirst { it == '.' || it == '!' || it == '?' }

            // Bold applies only when a terminator sits past index 0 and before the last character.
            // For "Hi. There" the index is 2, giving bold "Hi." and plain " There". For "Done."
            // the index 4 equals length - 1, so the whole text stays plain.
            if (firstEndIndex > 0 && firstEndIndex < cleanedText.length - 1) {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(cleanedText.substring(0, firstEndIndex + 1))
                }
                // The remainder keeps its leading space, so the two spans read as one continuous
                // paragraph.
                append(cleanedText.substring(firstEndIndex + 1))
            } else {
                append(cleanedText)
            }
        }

        Text(
            text = preview,
            fontSize = fontSize,
            lineHeight = lineHeight,
            modifier = Modifier
                .fillMaxWidth()
        )


        // Page navigation (shown when showNavigation is set)
        if(showNavigation){
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The lambda reads currentPage at click time, so the guard holds even though the
                // lambda is remembered once; together with enabled it keeps the index from going
                // below 0.
                IconButton(
                    onClick = remember { { if (currentPage.intValue > 0) currentPage.intValue-- } },
                    modifier = Modifier.size(44.dp),
                    enabled = currentPage.intValue > 0
                ) {
                    Icon(Icons.Default.KeyboardArrowLeft, contentDescription = null)
                }

                // The index is zero-based, so index 0 shows as "Page 1 of N".
                Text(
                    "Page ${currentPage.intValue + 1} of $totalPages",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                // Keyed on totalPages so the upper bound is recaptured when the count changes.
                // With 10 pages the highest reachable index is 9, and with 0 pages the button is
                // disabled because 0 < -1 is false.
                IconButton(
                    onClick = remember(totalPages) { { if (currentPage.intValue < totalPages - 1) currentPage.intValue++ } },
                    modifier = Modifier.size(44.dp),
                    enabled = currentPage.intValue < totalPages - 1
                ) {
                    Icon(Icons.Default.KeyboardArrowRight, contentDescription = null)
                }
            }
        }


        // Time indicator
        val timeText = lastOpenedAt?.let {
            // Computed during composition, so the label only refreshes when the card recomposes,
            // not on a timer.
            val diff = System.currentTimeMillis() - it
            // TimeUnit conversion truncates, so 47 hours gives 1 day. A negative diff from a
            // future timestamp gives 0 or less, which ends in "Just now".
            val days = java.util.concurrent.TimeUnit.MILLISECONDS.toDays(diff)
            val hours = java.util.concurrent.TimeUnit.MILLISECONDS.toHours(diff)
            // Days win over hours: 30 hours reads "1 day ago", 90 minutes reads "1 hour ago", and
            // anything under an hour reads "Just now". The plural s is added only for counts above
            // 1.
            when {
                days >= 1 -> "${days} day${if(days>1) "s" else ""} ago"
                hours >= 1 -> "${hours} hour${if(hours>1) "s" else ""} ago"
                else -> "Just now"
            }
        }

        // timeText is null only when lastOpenedAt is null, and then both the badge and its spacer
        // are left out.
        if (timeText !=null) {
            Spacer(Modifier.height(16.dp))
            Surface(
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = .5f),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
            ){
                TimeBadge(timeText)
            }

        }

        Spacer(Modifier.height(20.dp))
        // Starts with the two first-level choices. Once showRecommendation becomes true the card
        // shows the reason list instead, and nothing in this card switches it back.
        if (!showRecommendation.value) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Buttons
                Button(
                    onClick = remember(onRecommendation) {{
                        // Confirmation is reported as true with reason code 0.
                        onRecommendation(true, 0)
                    }},
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Looks Correct")
                }

                Button(
                    onClick = remember { {
                        // Only reveals the reason list; no callback fires until a reason is
                        // picked.
                        showRecommendation.value = true
                    }},
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Report Missing")
                }
            }

        } else {
            Text(
                text = "What was wrong?",
                modifier = Modifier.padding(bottom = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )

            // Column for stacking
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // ---- Wrong Chapter ----
                Button(
                    onClick = remember(onRecommendation) {{
                        // Each reason reports false with its own code: 1 here, 2 for the page and
                        // 3 for anything else. Keying remember on onRecommendation rebuilds the
                        // lambda when the caller passes a new callback.
                        onRecommendation(false, 1)
                    }},
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Wrong Chapter")
                }

                Button(
                    onClick = remember(onRecommendation) {{
                        onRecommendation(false, 2)
                    }},
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Wrong Page")
                }

                Button(
                    onClick = remember(onRecommendation) {{
                        onRecommendation(false, 3)
                    }},
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Something Else")
                }
            }

        }

    }
}
