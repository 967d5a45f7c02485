package account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.ManageSearch
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.ui.graphics.vector.ImageVector

/** The icons of the account's and the reader's buttons and cards: the plan, suggest, stop, start, info and index. */
object I {
    fun icon(): ImageVector = Icons.Filled.WorkspacePremium
    fun suggest(): ImageVector = Icons.Filled.AutoAwesome
    fun stop(): ImageVector = Icons.Filled.Stop
    fun start(): ImageVector = Icons.Filled.PlayArrow
    fun info(): ImageVector = Icons.Filled.Info
    fun index(): ImageVector = Icons.Filled.ManageSearch
}
