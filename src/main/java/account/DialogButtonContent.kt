/*
 * A composable label for dialog buttons, chosen by an integer index and drawn inside a RowScope
 * content slot. The companion holds one shared instance per label as static fields for Java
 * callers.
 */
package account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.icons.proFeatureIcon

class DialogButtonContent(val index: Int) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Indexes 0 to 3 pick a fixed label. Any other index, including a negative one, shows
        // "Send Reset Link".
        when (index) {
            0 -> Text("Got it!", fontWeight = FontWeight.Bold)
            1 -> Text("Cancel")
            2 -> {
                Icon(proFeatureIcon(), contentDescription = null)
                Spacer(Modifier.width(8.dp))
                // Draws the icon, then an 8 dp gap, then the bold text.
                Text("Upgrade to Pro", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
            }
            3 -> Text("Forgot Password?", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> Text("Send Reset Link")
        }
    }

    companion object {
        @JvmField
        val GOT_IT = DialogButtonContent(0)
        @JvmField
        val CANCEL = DialogButtonContent(1)
        @JvmField
        val UPGRADE_PRO = DialogButtonContent(2)
        @JvmField
        val FORGOT_PASSWORD = DialogButtonContent(3)
        @JvmField
        val SEND_RESET_LINK = DialogButtonContent(4)
    }
}
