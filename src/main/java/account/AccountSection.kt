/*
 * Compose content blocks for account screens. The first is a plan-status card body whose title,
 * colours and upgrade button all switch on a single isPro flag. The second is an auth button body
 * that swaps between a loading spinner and a mode label. The third is a sheet wrapper that sets
 * the host view's keep-screen-on flag while it is in composition. None of them hold state of their
 * own: callers pass flags, a State or a callback, and the upgrade click goes straight to
 * onSubscribe.
 */
package account

import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import spinner.ProGoldSpinner

/** Card body showing the plan status; free users get an upgrade button. */
@Composable
fun ColumnScope.AccountSection(isPro: Boolean, onSubscribe: () -> Unit) {
    // The inner Column centres its children and pads 24.dp on every side, so the 52.dp-tall button
    // below spans the card width minus 48.dp.
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative, with a null content description. Its tint follows the same
            // isPro choice as the title, so both read as primary for Pro and muted otherwise.
            Icon(
                I.icon(), null, Modifier.size(28.dp),
                tint = if (isPro) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(12.dp))
            Text(
                if (isPro) "Pro Member" else "Free Plan",
                color = if (isPro) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            if (isPro) "Thank you for supporting Recall Reader!"
            else "Upgrade to unlock AI-powered features",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Pro members get neither the button nor its 16.dp spacer, so the card ends right after
        // the message.
        if (!isPro) {
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = onSubscribe,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
            ) {
                Text("Upgrade to Pro", fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** Auth button body: a spinner while loading, otherwise the mode label. */
@Composable
fun RowScope.AuthPromptButton(isLoading: Boolean, isLoginMode: State<Boolean>) {
    // While loading, the label is dropped entirely and the button body shows only the spinner.
    if (isLoading) {
        ProGoldSpinner(null)
    } else {
        // Reading isLoginMode.value here means only this body recomposes when the mode flips. When
        // the value is true, the label reads "Sign In".
        Text(
            if (isLoginMode.value) "Sign In" else "Create Account",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/** Bottom sheet body that ties the host view's state to the sheet's lifetime. */
@Composable
fun ColumnScope.SheetContent(keepScreenOn: Boolean, content: @Composable ColumnScope.() -> Unit) {
    val view: View = LocalView.current
    // The effect is keyed on both keepScreenOn and view. When either changes, the old effect is
    // disposed, which clears the flag, and the new value is applied. So passing false mid-sheet
    // also turns the flag off.
    DisposableEffect(keepScreenOn, view) {
        view.keepScreenOn = keepScreenOn
        // Leaving composition always resets keepScreenOn to false, whatever value the view held
        // before the sheet appeared.
        onDispose { view.keepScreenOn = false }
    }
    // The children run in the same ColumnScope after the effect is declared, so they lay out as
    // direct column items.
    content()
}
