/*
 * Lists entries whose kind is backup from the backup_manifest table, newest first by createdAt; a
 * logged-out session or any exception yields an empty list.
 */
package app.backup

import android.util.Log
import io.github.jan.supabase.postgrest.postgrest
import com.renvalor.reader.services.BackupManifestEntry

class BackupListLoader(private val service: BackupService) {
    suspend fun load(): List<BackupManifestEntry> {
        if (!service.sessionManager.isLoggedIn()) return emptyList()
        return try {
            service.supabaseClient.postgrest["backup_manifest"]
                .select {
                    filter { eq("kind", "backup") }
                }.decodeList<BackupManifestEntry>()
                .sortedByDescending { it.createdAt }
        } catch (e: Exception) {
            Log.e("BackupService", "Failed to list backups", e)
            emptyList()
        }
    }
}
