/*
 * Stacks the about block into the caller's column: a header row with the icon beside a two-line
 * title, a one-sentence description, and an optional row of two buttons. showStatus is read once
 * per title line during composition, so a change to its value recomposes both lines. The primary
 * button runs the caller's callback, and the outlined one calls resetTutorialPopups with
 * controller, scope and sheetState.
 */
package app.library

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.backup2.ActionButtonContent
import app.backup2.resetTutorialPopups
import app.session2.AppPreferences
import app.status.StatusBadge
import app.status.StatusLabel
import com.renvalor.reader.libre.R
import kotlinx.coroutines.CoroutineScope

/**
 * The about section (ScreenContentLambda2's kind 3, moved here; that class still calls it): the
 * app's icon, name and version, a Pro badge while [showStatus] holds, and "Watch tutorial" and
 * "Show popups" (which clears the tutorial popups' flags in [controller]).
 */
@Composable
fun ColumnScope.AboutSection(
    // A null first argument hides the whole button row below.
    onPrimaryAction: (() -> Unit)?,
    showStatus: State<Boolean>,
    controller: AppPreferences,
    scope: CoroutineScope,
    sheetState: SnackbarHostState,
) {
    // The full-width header centers the icon and the text column vertically against each other.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ContentScale.Fit keeps the drawable's aspect ratio inside the 56 dp square, so a
        // non-square image leaves empty bands.
        Image(
            painter = painterResource(R.drawable.ic_recall_reader),
            contentDescription = "Recall Reader",
            modifier = Modifier.size(56.dp),
            contentScale = ContentScale.Fit
        )
        // This is the fixed 16 dp gap between the icon and the title text.
        Spacer(Modifier.width(16.dp))
        // The inner column puts the name line above the version line.
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Recall Reader",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Both status rows read the same flag, so the badge and the label appear and
                // disappear together.
                if (showStatus.value) {
                    // The spacer sits inside the condition, so the name has no trailing gap when
                    // the badge is hidden.
                    Spacer(Modifier.width(8.dp))
                    StatusBadge(null, true)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The version string is fixed in code, not read from the package.
                Text(
                    "Version 1.6.2-libre",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                if (showStatus.value) {
                    // The bullet separator appears only together with the label, so the plain
                    // version text never ends with a bullet.
                    Text(
                        " \u2022 ",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    StatusLabel(null)
                }
            }
        }
    }
    // This puts a 12 dp gap between the header and the description.
    Spacer(Modifier.height(12.dp))
    Text(
        "A cognitive reading platform that helps you remember where you left off.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
    if (onPrimaryAction != null) {
        // The gap sits inside the null check, so without buttons the section ends right at the
        // description.
        Spacer(Modifier.height(10.dp))
        // spacedBy puts 10 dp between the two buttons only, not at the row's edges.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Both buttons take weight 1, so each gets half of the row width left after the 10
            // dp gap.
            Button(
                onClick = onPrimaryAction,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                content = { ActionButtonContent.WATCH_TUTORIAL.render() }
            )
            // The click lambda is remembered per controller and scope pair and reused across
            // recompositions. It keeps the sheetState from the composition that created it.
            OutlinedButton(
                onClick = remember(controller, scope) { { resetTutorialPopups(controller, scope, sheetState) } },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                content = { ActionButtonContent.SHOW_POPUPS.render() }
            )
        }
    }
}
