/*
 * Renders the chapter indexing section as a stateless card body: a heading with explanation, a
 * progress bar, a status block and one action button. Every value arrives as a parameter and the
 * only output is the onIndexFirstThree callback, so the caller owns the indexing state and must
 * recompose the card as indexing advances.
 */
package app.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun ChapterIndexingCard(
    indexedChapters: Int,
    indexingStatus: String?,
    indexingProgress: Float,
    indexingActive: Boolean,
    onIndexFirstThree: () -> Unit,
    statusTitle: String,
    indexingMessage: String,
    indexingLastResult: String
) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            "Chapter Indexing",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall
        )
        Text(
            "Indexing scans chapters so offline recalls can find characters, locations, and context without calling the cloud.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Nothing indexed yet and not finished: show an indeterminate bar
        if (indexedChapters <= 0 && indexingStatus != "complete") {
            // With no progress argument this bar animates continuously; a null status also lands
            // here whenever indexedChapters is zero or negative, e.g. indexedChapters = 0 with
            // status "running" or null.
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth().height(6.dp),
                color = MaterialTheme.colorScheme.primary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
        } else {
            // Reached once any chapter is indexed or the status is "complete"; e.g.
            // indexedChapters = 0 with status "complete" still shows this determinate bar. The
            // lambda is read when the bar draws, and its value is treated as a fraction from 0 to
            // 1.
            LinearProgressIndicator(
                progress = { indexingProgress },
                modifier = Modifier.fillMaxWidth().height(6.dp),
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
        }
        Column {
            Text(
                statusTitle,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                indexingMessage,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Disabled while indexingActive is true, so another run cannot start from here
        // mid-indexing; the label is indexingLastResult rather than a fixed caption, so the caller
        // decides what the button reads.
        Button(
            onClick = onIndexFirstThree,
            modifier = Modifier.fillMaxWidth(),
            enabled = !indexingActive,
            shape = RoundedCornerShape(10.dp),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
            content = {
                Text(indexingLastResult)
            }
        )
    }
}
