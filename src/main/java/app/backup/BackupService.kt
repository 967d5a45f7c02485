package app.backup

import app.session2.BackupStateStore
import app.session2.SessionManager
import io.github.jan.supabase.SupabaseClient

/** The cloud backup of the library. busy is true while a backup or a restore runs. */
class BackupService(
    val supabaseClient: SupabaseClient,
    val sessionManager: SessionManager,
    val backupPreferences: BackupStateStore,
) {
    @Volatile
    var busy: Boolean = false

    /** The user's cloud backups, newest first (BackupListLoader). */
    suspend fun listCloudBackups() = BackupListLoader(this).load()

    /**
     * A backup needs Pro and a signed-in user, and runs one at a time. The upload itself goes to
     * the backend's storage, which this build does not hold yet.
     */
    fun createBackup(onProgress: ((String) -> Unit)?): BackupResult = when {
        busy -> BackupResult.InProgress
        !sessionManager.isPro() -> BackupResult.NotPro
        !sessionManager.isLoggedIn() -> BackupResult.NotLoggedIn
        else -> ErrorResult("Cloud backup storage is not available", null)
    }
}
