/*
 * Defines the labels that action buttons can show and draws each one. render switches on the
 * constant and emits either a single Text or an Icon, a Spacer and a Text into whatever composable
 * calls it. Some constants differ only in styling, so the constant chosen, not the words shown,
 * tells them apart.
 */
package app.backup2

import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

enum class ActionButtonContent {
    FIND_ON_NETWORK,
    COPY_DIAGNOSTICS,
    WATCH_TUTORIAL,
    SHOW_POPUPS,
    RESTORE,
    CANCEL_OUTLINED,
    RESTART,
    CANCEL_TEXT,
    DELETE,
    DISMISS,
    ACCOUNT,
    MANAGE_SUBSCRIPTION,
    UPGRADE,
    ALREADY_SUBSCRIBED,
    TEST;

    @Composable
    fun render() {
        // Several branches emit three sibling nodes with no wrapping Row, so how they sit next to
        // each other depends on the layout that calls render.
        when (this) {
            FIND_ON_NETWORK -> Text("Find on network")
            COPY_DIAGNOSTICS -> Text("Copy diagnostics report")
            WATCH_TUTORIAL -> {
                // The icon is decorative, with a null description, because the Text beside it
                // already gives the label that accessibility services read.
                Icon(Icons.Filled.PlayCircle, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("Watch tutorial", fontWeight = FontWeight.SemiBold)
            }
            SHOW_POPUPS -> {
                Icon(Icons.Filled.Lightbulb, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("Show popups", fontWeight = FontWeight.SemiBold)
            }
            RESTORE -> Text("Restore", fontWeight = FontWeight.Medium)
            // CANCEL_OUTLINED and DISMISS both render a Medium "Cancel", while CANCEL_TEXT uses
            // the default weight, so changing one of them leaves the others as they are.
            CANCEL_OUTLINED -> Text("Cancel", fontWeight = FontWeight.Medium)
            RESTART -> Text("Restart Now", fontWeight = FontWeight.Medium)
            CANCEL_TEXT -> Text("Cancel")
            DELETE -> Text("Delete", fontWeight = FontWeight.Medium)
            DISMISS -> Text("Cancel", fontWeight = FontWeight.Medium)
            ACCOUNT -> {
                // ACCOUNT is the only icon given an explicit size, 18dp instead of Material3's
                // 24dp default, and it uses a narrower 6dp gap.
                Icon(Icons.Filled.AccountCircle, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text("Account", fontWeight = FontWeight.Medium)
            }
            MANAGE_SUBSCRIPTION -> Text("Manage Subscription Plan", fontWeight = FontWeight.Bold)
            UPGRADE -> {
                Icon(Icons.Filled.Star, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("Upgrade to Pro", fontWeight = FontWeight.Bold)
            }
            ALREADY_SUBSCRIBED -> Text("I already subscribed", style = MaterialTheme.typography.bodySmall)
            TEST -> Text("Test")
        }
    }
}
