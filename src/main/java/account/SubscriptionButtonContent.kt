package account

import C.RowScope
import C.Spacer
import P8.Download
import Ra.CloudCheck
import Ra.Crown
import T.CircularProgressIndicator
import T.Icon
import T.LocalColorScheme
import T.Text
import W0.J_2
import X.MutableState
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.s
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import j0.Modifier
import p3.UserPlus
import app.auth.AuthUtils

/** Button content driven by a boolean state; [index] selects the variant. */
class SubscriptionButtonContent(
    val proState: MutableState<Boolean>,
    val index: Int,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Any index other than 0–5, negatives included, shows the Hide/Show label for the state.
        when (index) {
            0 -> Text(
                text = if (AuthUtils.readBoolean(proState)) "Already have an account? Sign In" else "Don't have an account? Sign Up",
                fontWeight = J_2.D,
            )
            // False offers account creation and true offers the upgrade. Both use the same 16 dp
            // icon and 4 dp gap.
            1 -> {
                if (!proState.value) {
                    Icon(UserPlus, contentDescription = null, modifier = Modifier.o(16.dp))
                    Spacer(modifier = Modifier.s(4.dp))
                    Text(text = "Create account", fontWeight = J_2.E)
                } else {
                    Icon(Crown, contentDescription = null, modifier = Modifier.o(16.dp))
                    Spacer(modifier = Modifier.s(4.dp))
                    Text(text = "Upgrade to Pro", fontWeight = J_2.E)
                }
            }
            2 -> {
                Icon(Crown, contentDescription = null)
                Spacer(modifier = Modifier.s(8.dp))
                Text(text = if (proState.value) "Upgrade to Pro" else "Sign In to Upgrade", fontWeight = J_2.F)
            }
            // While the state is true, a spinner takes the icon's 18 dp slot, so the label does
            // not shift when progress starts or ends.
            3 -> {
                if (proState.value) CircularProgressIndicator(
                    modifier = Modifier.o(18.dp),
                    color = LocalColorScheme.current.b,
                    strokeWidth = 2.dp,
                )
                else Icon(CloudCheck, contentDescription = null, modifier = Modifier.o(18.dp))
                Spacer(modifier = Modifier.s(8.dp))
                Text(text = "Backup Now", fontWeight = J_2.D)
            }
            // Same layout as index 3, but the spinner uses its default colour.
            4 -> {
                if (proState.value) CircularProgressIndicator(
                    modifier = Modifier.o(18.dp),
                    strokeWidth = 2.dp,
                )
                else Icon(Download, contentDescription = null, modifier = Modifier.o(18.dp))
                Spacer(modifier = Modifier.s(8.dp))
                Text(text = "Restore", fontWeight = J_2.D)
            }
            // Renders the same as index 2.
            5 -> {
                Icon(Crown, contentDescription = null)
                Spacer(modifier = Modifier.s(8.dp))
                Text(text = if (proState.value) "Upgrade to Pro" else "Sign In to Upgrade", fontWeight = J_2.F)
            }
            else -> Text(text = if (proState.value) "Hide" else "Show")
        }
    }
}
