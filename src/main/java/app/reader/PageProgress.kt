/*
 * Lays out a reading footer in one padded column: an optional stack of two bars, a row pairing a
 * clock with a short progress label, and an optional one-line chapter title. showProgress drives
 * the overall bar, the first part of the label and the title, while showPercent drives the chapter
 * bar and the last part of the label. Every gap is a multiple of scale in dp, so one factor
 * resizes the whole footer.
 */
package app.reader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * Footer content showing progress indicators and page info.
 */
@Composable
internal fun PageProgress(
    horizontalPadding: Float,
    verticalPadding: Float,
    showProgress: Boolean,
    showPercent: Boolean,
    scale: Float,
    chapterTitle: String,
    textColor: Color,
    titleFontSize: TextUnit,
    hasPageCount: Boolean,
    pagesLeft: Int,
    progress: Float,
    chapterProgress: Float,
    isCompact: Boolean,
    progressFontSize: TextUnit
) {
    Column(
        modifier = Modifier.padding(
            horizontal = horizontalPadding.dp,
            vertical = verticalPadding.dp
        )
    ) {
        // With a known page count and pages remaining, the overall part reads as pages left;
        // otherwise it is the clamped progress as a whole percent. Example: pagesLeft 3,
        // hasPageCount true and chapterProgress 0.25 give "3 pg left / 25%"; with hasPageCount
        // false and progress 0.456 it becomes "46% / 25%".
        val progressText = buildString {
            if (showProgress) {
                if (hasPageCount && pagesLeft > 0) {
                    append("$pagesLeft pg left")
                } else {
                    // Clamping first keeps the number within 0 to 100, so 1.3 shows 100% and -0.2
                    // shows 0%.
                    append("${(progress.coerceIn(0f, 1f) * 100).roundToInt()}%")
                }
            }
            // The separator is added only when both parts are present, so a single part never
            // carries a dangling slash.
            if (showProgress && showPercent) {
                append(" / ")
            }
            if (showPercent) {
                append("${(chapterProgress.coerceIn(0f, 1f) * 100).roundToInt()}%")
            }
        }
        // Each flag appends at least a number, so the text is non-blank whenever either flag is
        // set.
        val showProgressRow = showProgress || showPercent
        val hasProgressText = progressText.isNotBlank()
        // Example: scale 2 gives 2.8 dp above and below this block and 2.8 dp between the two
        // bars.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 0.dp,
                    vertical = (1.4f * scale).dp
                )
        ) {
            if (showProgressRow) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy((1.4f * scale).dp)
                ) {
                    if (showProgress) {
                        // The overall bar has diameter 1×scale, a strong fill and a faint track;
                        // the chapter bar below it has 2×scale, a lighter fill and a transparent
                        // track.
                        ProgressBar(
                            progress = progress,
                            diameter = (1.0f * scale),
                            trackFillColor = textColor.copy(alpha = 0.8f),
                            trackEmptyColor = textColor.copy(alpha = 0.15f)
                        )
                    }
                    if (showPercent) {
                        ChapterProgressBar(
                            progress = chapterProgress,
                            diameter = (2.0f * scale),
                            trackFillColor = textColor.copy(alpha = 0.6f),
                            trackEmptyColor = Color.Transparent
                        )
                    }
                }
            }

            // The gap goes only between the bars and the label row, so both must be drawn; scale 2
            // gives 8.4 dp.
            if (showProgressRow && (isCompact || hasProgressText)) {
                Spacer(modifier = Modifier.height((scale * 4.2f).dp))
            }

            if (isCompact || hasProgressText) {
                // Both slots take weight 1, so the width splits in half, with the clock on the
                // left in compact mode and the end-aligned label on the right. A spacer of equal
                // weight fills a missing side, so the label stays in the right half.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = (6.0f * scale).dp,
                            vertical = (1.4f * scale).dp
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (isCompact) {
                        ClockText(
                            scale = scale,
                            color = textColor,
                            modifier = Modifier.weight(1.0f)
                        )
                    } else {
                        Spacer(modifier = Modifier.weight(1.0f))
                    }
                    if (hasProgressText) {
                        Text(
                            text = progressText,
                            modifier = Modifier.weight(1.0f),
                            color = textColor.copy(alpha = 0.7f),
                            fontSize = progressFontSize,
                            fontWeight = FontWeight.Medium,
                            fontFamily = FontFamily.Monospace,
                            textAlign = TextAlign.End
                        )
                    } else {
                        Spacer(modifier = Modifier.weight(1.0f))
                    }
                }
            }
        }

        // The title depends on showProgress alone, so it is hidden when only showPercent is on.
        if (showProgress && chapterTitle.isNotBlank()) {
            Text(
                text = chapterTitle,
                modifier = Modifier.padding(top = (2.0f * scale).dp),
                color = textColor.copy(alpha = 0.5f),
                fontSize = titleFontSize,
                fontWeight = FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
