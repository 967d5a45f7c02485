/*
 * Acts as a single (Any?) -> Unit callback that routes a value to one of nine branches, chosen by
 * the kind fixed at construction. Kinds 0 to 3 launch suspend calls in viewModelScope, so invoke
 * returns before they finish. Kinds 4, 6, 7 and every other value write SharedPreferences with
 * apply() and also set the matching state field at once. The value's runtime type must match what
 * the kind casts to, otherwise a ClassCastException is thrown.
 */
package app.backup2

import androidx.lifecycle.viewModelScope
import com.renvalor.reader.services.BackupManifestEntry
import kotlinx.coroutines.launch

// One callback class for several settings; kind selects which setting the value updates.
class BackupSettingsHandler(
    val viewModel: RecallViewModel,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val backup = value as BackupManifestEntry
                viewModel.viewModelScope.launch {
                    viewModel.deleteBackup(backup)
                }
            }
            1 -> {
                val enabled = value as Boolean
                viewModel.viewModelScope.launch {
                    viewModel.updateGlobalLayoutEncouragingVisuals(enabled)
                }
            }
            2 -> {
                val enabled = value as Boolean
                viewModel.viewModelScope.launch {
                    viewModel.updateGroupBySeries(enabled)
                }
            }
            3 -> {
                // The Float is truncated, not rounded, so 2.9f gives a threshold of 2.
                val threshold = (value as Float).toInt()
                viewModel.viewModelScope.launch {
                    viewModel.updateMegabulkThreshold(threshold)
                }
            }
            4 -> {
                // Truncates, then clamps to 1..10: 0.4f becomes 0 and then 1, and 12.7f becomes 12
                // and then 10.
                val clamped = (value as Float).toInt().coerceIn(1, 10)
                viewModel.prefs.edit().putInt("recall_pill_duration", clamped).apply()
                viewModel._pillDuration.value = clamped
            }
            5 -> {
                val normalized = (value as String).trim()
                viewModel._baseUrl.value = normalized
                // The base URL is only held in state, not written to prefs, and any earlier
                // connection test message is cleared.
                viewModel._connectionTestMessage.value = null
            }
            6 -> {
                val normalized = (value as String).trim()
                viewModel.prefs.edit().putString("calibre_library_id", normalized).apply()
                viewModel._libraryId.value = normalized
            }
            7 -> {
                val normalized = (value as String).trim()
                viewModel.prefs.edit().putString("calibre_username", normalized).apply()
                viewModel._username.value = normalized
            }
            else -> {
                // The password is stored as given, without the trim applied to username and
                // library id.
                viewModel.prefs.edit().putString("calibre_password", value as String).apply()
                viewModel._password.value = value
            }
        }
    }
}
