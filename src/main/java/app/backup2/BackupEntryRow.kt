/*
 * Renders one backup manifest entry as a padded column: the device name, a title line, then a row
 * with the subtitle, the app version and a Restore button pushed to the far end. Pressing the
 * button restores nothing by itself; it only writes this entry into the caller-owned restoreTarget
 * state, so whoever reads that state decides what follows.
 */
package app.backup2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvalor.reader.services.BackupManifestEntry

@Composable
fun BackupEntryRow(
    entry: BackupManifestEntry,
    title: String?,
    subtitle: String,
    enabled: Boolean,
    restoreTarget: MutableState<BackupManifestEntry?>,
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(entry.deviceName, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
        // Callers must pass a non-null title, because the !! throws NullPointerException during
        // composition otherwise.
        Text(title!!, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                "v${entry.appVersion}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // The weighted spacer takes all leftover row width, which puts the button at the right
            // edge; when enabled is false, clicks leave restoreTarget untouched.
            Spacer(modifier = Modifier.weight(1f))
            // Selecting the entry marks it as the one to restore.
            IconButton(onClick = { restoreTarget.value = entry }, enabled = enabled) {
                Text("Restore")
            }
        }
    }
}
