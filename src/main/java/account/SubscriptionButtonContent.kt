/*
 * Draws a button's row content from one boolean state, with index choosing among seven layouts: a
 * sign-in/sign-up prompt, account or upgrade calls to action, backup and restore rows, and a
 * Show/Hide label. Most branches read proState.value while composing, so changing the state
 * recomposes them. The icon rows place their children as icon, spacer, then text.
 */
package account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.auth.readBoolean
import app.icons.proFeatureIcon

/** Button content driven by a boolean state; [index] selects the variant. */
class SubscriptionButtonContent(
    val proState: MutableState<Boolean>,
    val index: Int,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        when (index) {
            // This branch alone reads the state through readBoolean; true shows the sign-in prompt
            // and false the sign-up prompt.
            0 -> Text(
                text = if (readBoolean(proState)) "Already have an account? Sign In" else "Don't have an account? Sign Up",
                fontWeight = FontWeight.Medium,
            )
            // False offers account creation and true offers the Pro upgrade; both use a 16dp icon
            // and a 4dp gap.
            1 -> {
                if (!proState.value) {
                    // Icons pass a null content description, so accessibility services get the
                    // row's meaning from the text alone.
                    Icon(Icons.Filled.PersonAdd, contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = "Create account", fontWeight = FontWeight.SemiBold)
                } else {
                    Icon(proFeatureIcon(), contentDescription = null, modifier = Modifier.size(16.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(text = "Upgrade to Pro", fontWeight = FontWeight.SemiBold)
                }
            }
            // True reads Upgrade to Pro and false Sign In to Upgrade; the icon keeps its default
            // size here, unlike branch 1.
            2 -> {
                Icon(proFeatureIcon(), contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = if (proState.value) "Upgrade to Pro" else "Sign In to Upgrade", fontWeight = FontWeight.Bold)
            }
            // While true, an 18dp spinner in the theme's onPrimary colour takes the cloud icon's
            // place; the Backup Now text does not change.
            3 -> {
                if (proState.value) CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp,
                )
                else Icon(Icons.Filled.CloudDone, contentDescription = null, modifier = Modifier.size(18.dp))
                // The spacer comes after the if/else, so the 8dp gap stays in both states.
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "Backup Now", fontWeight = FontWeight.Medium)
            }
            // Works like the backup row but with a Download icon, and its spinner keeps the
            // default indicator colour.
            4 -> {
                if (proState.value) CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                )
                else Icon(Icons.Filled.Download, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = "Restore", fontWeight = FontWeight.Medium)
            }
            // Gives the same icon, gap and text as branch 2; any index outside 0..5 falls through
            // to the Show/Hide text, where true gives Hide.
            5 -> {
                Icon(proFeatureIcon(), contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = if (proState.value) "Upgrade to Pro" else "Sign In to Upgrade", fontWeight = FontWeight.Bold)
            }
            else -> Text(text = if (proState.value) "Hide" else "Show")
        }
    }
}
