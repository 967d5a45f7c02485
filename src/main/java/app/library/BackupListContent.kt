/*
 * Shows a dialog listing stored backups and a second dialog that confirms restoring one of them.
 * BackupList creates a remembered date format and a selectedEntry state. It builds a
 * BackupListContent from them and invokes it as the first dialog's text. The content object keeps
 * its constructor arguments in untyped fields and casts them back in invoke. Each row is clickable
 * to call onImport and also receives selectedEntry; whenever that state holds an entry, the second
 * dialog appears and offers Restore, which calls onExport.
 */
package app.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import proto.extensions.BackupUiKt.formatSize
import app.backup2.BackupEntryRow
import com.renvalor.reader.services.BackupManifestEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Content lambda shared by the backup screens, dispatching by [kind]. */
class BackupListContent : @Composable () -> Unit {
    /**
     * Selects the branch in invoke; the constructor sets it to 1, and invoke's when has only an
     * else branch, so every value renders the backup list.
     */
    val kind: Int
    /**
     * Holds the backup entries, which invoke casts back to List<BackupManifestEntry>.
     */
    val payload: Any
    /**
     * This is the same state object as BackupList's selectedEntry, so setting it opens the restore
     * dialog there.
     */
    val state: MutableState<BackupManifestEntry?>
    /**
     * Holds the SimpleDateFormat; title holds the query string and callback holds the selection
     * handler, and each is cast back where it is used.
     */
    val extra: Any?
    val title: Any?
    val callback: Any?

    // kind 1 — list of stored backups (kind 0, a backups page that nothing built, called a
    // BackupsPage and LibraryViewModel members that exist nowhere)
    constructor(list: List<*>, simpleDateFormat: SimpleDateFormat, query: String, onBackupSelected: (BackupManifestEntry) -> Unit,
        searchState: MutableState<BackupManifestEntry?>) {
        this.kind = 1; payload = list; state = searchState
        extra = simpleDateFormat; title = query; callback = onBackupSelected
    }

    @Composable
    override fun invoke() { when (kind) {
        else -> { val entries = payload as List<BackupManifestEntry>
            // An empty list shows a hint instead of an empty column.
            if (entries.isEmpty()) {
                Text(text = "No backups found. Create a backup first.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            } else {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    entries.forEach { entry ->
                    // The object key's file name starts with the backup timestamp.
                    val timestampMs = entry.objectKey.substringAfterLast('/').substringBefore('-').toLongOrNull() ?: 0L
                    // For a key such as "backups/1700000000000-a.zip", the parse above cuts after
                    // the last slash and before the first dash, leaving "1700000000000"; a key
                    // with no digits before the dash yields null, falls back to 0 and shows
                    // "Unknown".
                    val backupDate = if (timestampMs > 0) (extra as SimpleDateFormat).format(Date(timestampMs)) else "Unknown"
                    val sizeLabel = formatSize(entry.sizeBytes)
                    // A row is treated as downloading when its backupId equals the query string;
                    // its click handler is then disabled and the row is passed enabled = false.
                    val isDownloading = (title as String?) == entry.backupId
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = !isDownloading) { (callback as (BackupManifestEntry) -> Unit)(entry) },
                        shape = RoundedCornerShape(8.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant
                    ) {
                            BackupEntryRow(
                                entry = entry,
                                title = backupDate,
                                subtitle = sizeLabel,
                                enabled = !isDownloading,
                                restoreTarget = state
                            )
                    }
                }
                }
            }
        }
    } }
}

// The backups dialog, moved here from proto.extensions.BackupUiKt: it shows this class's kind 1.
@Composable
fun BackupList(
    list: List<BackupManifestEntry>,
    onDismiss: () -> Unit,
    onImport: (BackupManifestEntry) -> Unit,
    onExport: (BackupManifestEntry) -> Unit,
    label: String,
) {
    // remember keeps one formatter across recompositions, and it formats in the device's default
    // locale.
    val dateFormat = remember { SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.getDefault()) }
    // Null means no restore dialog; a non-null entry makes the block below show the second dialog.
    val selectedEntry = remember { mutableStateOf<BackupManifestEntry?>(null) }
    val cornerRadiusDp = 16.dp

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Close") }
        },
        title = { Text("Backups") },
        text = {
            BackupListContent(list, dateFormat, label, onImport, selectedEntry)()
        },
        shape = RoundedCornerShape(cornerRadiusDp),
    )

    // This dialog is composed alongside the list dialog while selectedEntry holds an entry; the
    // list dialog stays open beneath it.
    selectedEntry.value?.let { entry ->
        val sizeText = formatSize(entry.sizeBytes)
        val cornerRadiusDp2 = 16.dp
        // remember keeps the same lambda instance across recompositions.
        val dismissEntry = remember {
            { selectedEntry.value = null }
        }
        // Restore, Cancel and dismissal all clear selectedEntry, and only Restore also calls
        // onExport with the entry.
        AlertDialog(
            onDismissRequest = dismissEntry,
            confirmButton = {
                TextButton(onClick = {
                    selectedEntry.value = null
                    onExport(entry)
                }) { Text("Restore") }
            },
            dismissButton = {
                TextButton(onClick = { selectedEntry.value = null }) { Text("Cancel") }
            },
            title = { Text("Restore backup?") },
            text = { Text(sizeText) },
            shape = RoundedCornerShape(cornerRadiusDp2),
        )
    }
}
