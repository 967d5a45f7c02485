/*
 * Draws the backup area of a settings column in one of three states, checked in order: without pro
 * it shows a Pro feature notice, without a connection it shows an error-coloured prompt, and only
 * otherwise it shows status, progress and the action buttons. The status line prefers lastBackupAt
 * from state and falls back to a timestamp kept in backupPreferences' SharedPreferences, with 0
 * meaning no backup. Every input is a State, so the section recomposes when the caller changes
 * one. Back up now calls the view model, while Restore only sets onRestore for the caller.
 */
package app.backup2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import proto.extensions.BackupUiKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.icons.proFeatureIcon
import app.backup2.BackupProgress
import app.symbols.warningIcon
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun ColumnScope.BackupSettingsSection(
    viewModel: RecallViewModel,
    proEnabled: State<Boolean>,
    connected: State<Boolean>,
    lastBackupAt: State<Long?>,
    checking: State<Boolean>,
    errorMessage: State<String?>,
    creatingBackup: State<Boolean>,
    restoringBackup: State<Boolean>,
    progress: State<BackupProgress>,
    onRestore: MutableState<Boolean>,
) {
    // Order matters here: the pro check wins, so a non-pro user who is also offline sees only the
    // Pro feature notice.
    when {
        !proEnabled.value -> {
            Row(
                modifier = Modifier.padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    proFeatureIcon(),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    "Pro feature",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Text(
                "Back up and restore your Recall database when switching devices.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        !connected.value -> {
            Row(
                modifier = Modifier.padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    warningIcon(),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.error,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    "Connect to the internet",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Text(
                "An internet connection is required for backup and restore.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        else -> {
            val backupPreferences = viewModel.backupPreferences
            // SharedPreferences is read on every recomposition, and a missing key yields 0L, which
            // is treated as never backed up.
            val storedLastBackupAt = backupPreferences.sharedPreferences.getLong("last_backup_at", 0L)
            // A missing backup_dirty key reads as false, which hides the unsaved-changes icon.
            val dirty = backupPreferences.sharedPreferences.getBoolean("backup_dirty", false)
            // A non-null state value always wins over the stored one; with the state null and 5000
            // stored, 5000 is used.
            val currentLastBackupAt = lastBackupAt.value ?: storedLastBackupAt
            val isChecking = checking.value
            // Checking takes precedence over a known timestamp, so Checking... shows even when a
            // backup time exists.
            val statusText = when {
                isChecking -> "Checking..."
                currentLastBackupAt > 0L -> {
                    "Last backup: " + SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.getDefault())
                        .format(Date(currentLastBackupAt))
                }
                else -> "Never backed up"
            }
            Row(
                modifier = Modifier.padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (isChecking) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                Text(
                    statusText,
                    color = if (currentLastBackupAt == 0L && !isChecking) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The warning appears only when an earlier backup exists, changes are flagged
                // dirty, and no check is running.
                if (dirty && currentLastBackupAt > 0L && !isChecking) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(
                        warningIcon(),
                        contentDescription = "Changes not backed up",
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.tertiary,
                    )
                }
            }
            // This local shadows the parameter, so the null check and the Text both see the same
            // single read.
            val errorMessage = errorMessage.value
            if (errorMessage != null) {
                Text(
                    errorMessage,
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Creating takes precedence, so if both flags are true only Creating backup... is
            // shown.
            if (creatingBackup.value) {
                Text(
                    "Creating backup...",
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else if (restoringBackup.value) {
                Text(
                    "Preparing restore: downloading and validating the backup...",
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Text(
                "Backups are full database snapshots (library stubs + progress + highlights). " +
                    "EPUB files are not uploaded.",
                modifier = Modifier.padding(bottom = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Its 12dp bottom padding plus the 12dp spacer below leave 24dp before the buttons.
            BackupUiKt.UploadProgress(progress = progress.value, modifier = Modifier.padding(bottom = 12.dp))
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Both buttons have weight 1f, so they split the row width equally after the 12dp
                // gap.
                Button(
                    onClick = { viewModel.runBackupNow() },
                    modifier = Modifier.weight(1f),
                    enabled = !creatingBackup.value && !restoringBackup.value,
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Back up now")
                }
                OutlinedButton(
                    onClick = { onRestore.value = true },
                    modifier = Modifier.weight(1f),
                    enabled = !creatingBackup.value && !restoringBackup.value,
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Restore")
                }
            }
        }
    }
}
