package app.backup2

import androidx.compose.foundation.layout.Spacer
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

    /**
     * The when is exhaustive, so every new constant needs a branch here.
     */
    @Composable
    fun render() {
        when (this) {
            FIND_ON_NETWORK -> Text("Find on network")
            COPY_DIAGNOSTICS -> Text("Copy diagnostics report")
            // Icon cases emit several siblings with no Row of their own. They rely on the caller's
            // layout, such as a Button's content row, to place them side by side.
            WATCH_TUTORIAL -> {
                // The icon is decorative because the label text follows, so it has no content
                // description.
                Icon(s5.a_2.F(), contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("Watch tutorial", fontWeight = FontWeight.E)
            }
            SHOW_POPUPS -> {
                Icon(x3.e_2.u(), contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("Show popups", fontWeight = FontWeight.E)
            }
            RESTORE -> Text("Restore", fontWeight = FontWeight.D)
            CANCEL_OUTLINED -> Text("Cancel", fontWeight = FontWeight.D)
            RESTART -> Text("Restart Now", fontWeight = FontWeight.D)
            CANCEL_TEXT -> Text("Cancel")
            DELETE -> Text("Delete", fontWeight = FontWeight.D)
            // DISMISS and CANCEL_OUTLINED show the same "Cancel" label with the same weight.
            // CANCEL_TEXT shows it without a weight.
            DISMISS -> Text("Cancel", fontWeight = FontWeight.D)
            ACCOUNT -> {
                Icon(p3.s_2.w(), contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text("Account", fontWeight = FontWeight.D)
            }
            MANAGE_SUBSCRIPTION -> Text("Manage Subscription Plan", fontWeight = FontWeight.F)
            UPGRADE -> {
                Icon(Ra.l.z(), contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("Upgrade to Pro", fontWeight = FontWeight.F)
            }
            ALREADY_SUBSCRIBED -> Text("I already subscribed", style = MaterialTheme.typography.l)
            TEST -> Text("Test")
        }
    }
}
