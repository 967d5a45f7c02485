package app.session2

import android.content.Context

class BackupStateStore(context: Context) {
    companion object
    private val prefs = context.getSharedPreferences("backup_prefs", Context.MODE_PRIVATE)

    fun getSyncLastHash(): String? = prefs.getString("sync_last_hash", null)

    /**
     * Entries that don't parse as a Long are dropped, and a missing key gives an empty set.
     */
    fun getDismissedBookIds(): Set<Long> {
        return prefs.getStringSet("dismissed_needs_file_books", emptySet())
            ?.mapNotNull { it.toLongOrNull() }
            ?.toSet() ?: emptySet()
    }

    fun saveDismissedBookIds(ids: LinkedHashSet<Long>) {
        prefs.edit()
            .putStringSet("dismissed_needs_file_books", ids.map { it.toString() }.toSet())
            .apply()
    }

    fun markBackupDirty() {
        prefs.edit()
            .putBoolean("backup_dirty", true)
            .apply()
    }

    /**
     * Clears the dirty flag, stamps the time and stores the id in one edit, so all three are
     * written together.
     */
    fun recordBackup(backupId: String) {
        prefs.edit()
            .putBoolean("backup_dirty", false)
            .putLong("last_backup_at", System.currentTimeMillis())
            .putString("last_backup_id", backupId)
            .apply()
    }
}
