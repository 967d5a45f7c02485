package account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.ui.graphics.vector.ImageVector

/** The icons of the account's and the reader's buttons: the plan, suggest, stop and start. */
object I {
    fun icon(): ImageVector = Icons.Filled.WorkspacePremium
    fun suggest(): ImageVector = Icons.Filled.AutoAwesome
    fun stop(): ImageVector = Icons.Filled.Stop
    fun start(): ImageVector = Icons.Filled.PlayArrow
}
