package account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.s
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import icons.upgradeIcon

class DialogButtonContent(val index: Int) {

    @Composable
    operator fun invoke(scope: RowScope) {
        when (index) {
            // Index 0. Other indices map to the companion constants below.
            0 -> Text("Got it!", fontWeight = FontWeight.F)
            1 -> Text("Cancel")
            2 -> {
                Icon(upgradeIcon, contentDescription = null)
                Spacer(Modifier.s(8.dp))
                Text("Upgrade to Pro", fontWeight = FontWeight.F, style = MaterialTheme.typography.j)
            }
            3 -> Text("Forgot Password?", color = MaterialTheme.colorScheme.s)
            else -> Text("Send Reset Link")
        }
    }

    companion object {
        /**
         * Shared instances, so callers do not allocate one per use.
         */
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
