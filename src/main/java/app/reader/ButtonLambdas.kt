/*
 * Keeps fixed composable lambdas that fill the content slot of buttons. Each one is a RowScope
 * extension, so it can be passed where a Material 3 button expects its row content. Because they
 * are stored as vals in an object, callers share one lambda instance per label instead of building
 * a new one at each call site.
 */
package app.reader

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ButtonLambdas {
    /**
     * The symbol and the label sit 4.dp apart and both use bodySmall, which makes this pair
     * smaller than helpfulFeedbackButtons.
     */
    val helpfulOutlinedButton: @Composable RowScope.() -> Unit = {
        Text("\uD83D\uDC4D", style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.width(4.dp))
        Text("Helpful", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall)
    }
    val notHelpfulOutlinedButton: @Composable RowScope.() -> Unit = {
        Text("\uD83D\uDC4E", style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.width(4.dp))
        Text("Not helpful", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall)
    }
    /**
     * These are single-label lambdas; of this run, only the continue and resume labels are bold.
     */
    val cancelTextButton: @Composable RowScope.() -> Unit = { Text("Cancel") }
    val goBackButton: @Composable RowScope.() -> Unit = { Text("Go Back") }
    val okTextButton: @Composable RowScope.() -> Unit = { Text("OK") }
    val yesTextButton: @Composable RowScope.() -> Unit = { Text("Yes") }
    val noTextButton: @Composable RowScope.() -> Unit = { Text("No") }
    val continueTextButton: @Composable RowScope.() -> Unit = { Text("Continue", fontWeight = FontWeight.Bold) }
    val notNowTextButton: @Composable RowScope.() -> Unit = { Text("Not now") }
    val createAccountButton: @Composable RowScope.() -> Unit = { Text("Create account") }
    /**
     * This renders the same text as notNowTextButton but is a separate lambda, so changing one
     * label leaves the other as it is.
     */
    val notNowSecondaryButton: @Composable RowScope.() -> Unit = { Text("Not now") }
    val resumeReadingButton: @Composable RowScope.() -> Unit = { Text("Resume Reading", fontWeight = FontWeight.Bold) }
    /**
     * This pair uses the default text style with an 8.dp gap, twice the gap of the outlined pair
     * above.
     */
    val helpfulFeedbackButtons: @Composable RowScope.() -> Unit = {
        Text("👍")
        Spacer(modifier = Modifier.width(8.dp))
        Text("Helpful", fontWeight = FontWeight.Medium)
    }
    val notHelpfulFeedbackButtons: @Composable RowScope.() -> Unit = {
        Text("👎")
        Spacer(modifier = Modifier.width(8.dp))
        Text("Not helpful", fontWeight = FontWeight.Medium)
    }
    /**
     * These single labels use medium weight to match the feedback label text.
     */
    val tooLongButton: @Composable RowScope.() -> Unit = { Text("Too long", fontWeight = FontWeight.Medium) }
    val spoilerButton: @Composable RowScope.() -> Unit = { Text("Spoiler", fontWeight = FontWeight.Medium) }
    val wrongInformationButton: @Composable RowScope.() -> Unit = { Text("Wrong information", fontWeight = FontWeight.Medium) }
    /**
     * These draw nothing, for slots that must be filled; the ColumnScope variant fits
     * column-shaped slots.
     */
    val emptyOutlinedContent: @Composable RowScope.() -> Unit = { }
    val emptyContent: @Composable ColumnScope.() -> Unit = { }
}
