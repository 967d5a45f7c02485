/*
 * The composable draws the body of an import status card. A header row shows the title, a label
 * for the import mode and an optional subtitle, with an info button added only for MEGABULK
 * imports. Below it comes a main progress bar that is either driven by progress or indeterminate.
 * When showGrouping is set, a line of grouping text and a second bar driven by groupProgress
 * follow. The only fields it reads from the ImportRunning summary are mode, secondaryMessage,
 * secondaryProcessed and secondaryTotal.
 */
package app.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.importer.ImportMode
import app.importer.ImportRunning

@Composable
fun ColumnScope.ImportSummaryCard(
    title: String,
    subtitle: String?,
    summary: ImportRunning,
    groupProgress: Float,
    showProgress: Boolean,
    showGrouping: Boolean,
    progress: Float,
    onInfoClick: () -> Unit,
) {
    Column(Modifier.padding(16.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.g,
            verticalAlignment = Alignment.F
        ) {
            Column {
                Text(title, style = MaterialTheme.typography.j, fontWeight = FontWeight.E)
                // MEGABULK shows "MegaBulk mode", and every other mode falls through to "Standard
                // import".
                Text(
                    if (summary.mode == ImportMode.MEGABULK)
                        "MegaBulk mode"
                    else
                        "Standard import",
                    style = MaterialTheme.typography.l,
                    color = MaterialTheme.colorScheme.s
                )
                // The subtitle line is emitted only when subtitle is non-null.
                subtitle?.let {
                    Text(it, style = MaterialTheme.typography.l, color = MaterialTheme.colorScheme.s)
                }
            }
            // The info button exists only in MEGABULK mode. A tap calls onInfoClick, and the
            // button's content comes from LibraryLambdas.megaBulkButtonContent.
            if (summary.mode == ImportMode.MEGABULK) {
                TextButton(onClick = onInfoClick, content = LibraryLambdas.megaBulkButtonContent)
            }
        }
        Spacer(Modifier.height(8.dp))
        // showProgress alone picks which bar appears, so progress is ignored when it is false. The
        // value is passed as a lambda, so the bar reads it when it draws.
        if (showProgress) {
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            // Indeterminate while no progress value is known
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        if (showGrouping) {
            Spacer(Modifier.height(6.dp))
            // A non-null secondaryMessage wins. Otherwise the counters are shown, so 12 of 40
            // gives "Smart grouping 12/40".
            val secondaryTextToDisplay =
                summary.secondaryMessage
                    ?: "Smart grouping ${summary.secondaryProcessed}/${summary.secondaryTotal}"
            Text(
                secondaryTextToDisplay,
                style = MaterialTheme.typography.l,
                color = MaterialTheme.colorScheme.s
            )
            // The grouping bar uses groupProgress, which is separate from the main progress, and
            // it is always determinate.
            LinearProgressIndicator(
                progress = { groupProgress },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
