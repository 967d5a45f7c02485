/*
 * Row bodies for several buttons, chosen by an integer kind: 0 restores purchases, 1 signs out, 2
 * toggles read state, 3 suggests a series, 4 starts or stops a session, and anything else shows a
 * Continue/Finish label. Setting active switches each body to its alternate state. For kinds 0 and
 * 1 that adds a leading spinner; kind 0 also changes its text. For the others it swaps the icon or
 * wording. The caller supplies the enclosing button and its click handling.
 */
package account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import spinner.ProGoldSpinner

/** Button bodies; [kind] selects which label and icon are shown, [active] the alternate state. */
@Composable
fun RowScope.ActionButtons(kind: Int, active: Boolean = false) {
    // Kinds are matched only as the literals 0 to 4. For example, kind 7 or -1 falls to the else
    // branch and renders Continue, or Finish when active.
    when (kind) {
        0 -> {
            // The spinner and an 8.dp gap come before the text only while active, so the label
            // shifts right during a restore.
            if (active) { ProGoldSpinner(null); Spacer(Modifier.width(8.dp)) }
            Text(
                if (active) "Restoring..." else "Restore Purchases",
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        1 -> {
            if (active) { ProGoldSpinner(null); Spacer(Modifier.width(8.dp)) }
            // The Sign Out text stays the same while active; only the leading spinner shows
            // progress.
            Text("Sign Out", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
        }
        2 -> {
            // The icon and text swap together: active shows Undo with "Mark as unread", inactive
            // shows Done with "Mark as read".
            Icon(if (active) Icons.Filled.Undo else Icons.Filled.Done, null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(
                if (active) "Mark as unread" else "Mark as read",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        3 -> {
            Icon(I.suggest(), null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            // The label is limited to one line with an ellipsis, so a narrow button truncates it
            // instead of growing taller.
            Text(
                if (active) "Suggesting…" else "Suggest series",
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        4 -> {
            // The icon is 20.dp here versus 18.dp for kinds 2 and 3, and the text uses the default
            // style and weight.
            Icon(if (active) I.stop() else I.start(), null, Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text(if (active) "End Session" else "Start Session")
        }
        else -> Text(if (active) "Finish" else "Continue", fontWeight = FontWeight.Bold)
    }
}
