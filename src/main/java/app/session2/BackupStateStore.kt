/*
 * Persists backup bookkeeping in the private "backup_prefs" preferences: the last sync hash, the
 * set of dismissed book ids, and a dirty flag with the time and id of the last backup.
 * markBackupDirty and recordBackup write the same "backup_dirty" key, so recording a backup clears
 * the flag that an earlier change set.
 */
package app.session2

import android.content.Context

class BackupStateStore(context: Context) {
    companion object
    val sharedPreferences = context.getSharedPreferences("backup_prefs", Context.MODE_PRIVATE)

    fun getSyncLastHash(): String? = sharedPreferences.getString("sync_last_hash", null)

    // The sync slot's names for the last synced payload's hash and for the preferences.
    val lastHash get() = getSyncLastHash()
    val prefs get() = sharedPreferences

    fun getDismissedBookIds(): Set<Long> {
        // Ids are kept as decimal strings because preferences hold only string sets; entries that
        // fail to parse are dropped, and a missing key gives an empty set.
        return sharedPreferences.getStringSet("dismissed_needs_file_books", emptySet())
            ?.mapNotNull { it.toLongOrNull() }
            ?.toSet() ?: emptySet()
    }

    /** The dismissed ids, under the name that refreshItemsContinuation reads them by. */
    fun hiddenIds() = getDismissedBookIds()

    /**
     * The given set replaces the stored one as a whole rather than being merged into it.
     */
    fun saveDismissedBookIds(ids: LinkedHashSet<Long>) {
        sharedPreferences.edit()
            .putStringSet("dismissed_needs_file_books", ids.map { it.toString() }.toSet())
            .apply()
    }

    fun markBackupDirty() {
        sharedPreferences.edit()
            .putBoolean("backup_dirty", true)
            .apply()
    }

    fun recordBackup(backupId: String) {
        sharedPreferences.edit()
            .putBoolean("backup_dirty", false)
            .putLong("last_backup_at", System.currentTimeMillis())
            .putString("last_backup_id", backupId)
            .apply()
    }
}
