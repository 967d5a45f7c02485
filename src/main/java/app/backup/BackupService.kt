package app.backup

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import app.session2.BackupStateStore
import app.session2.SessionManager
import com.renvalor.reader.BuildConfig
import com.renvalor.reader.services.BackupManifestEntry
import com.renvalor.reader.services.BackupMetadata
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.ktor.client.HttpClient
import io.ktor.client.plugins.onDownload
import io.ktor.client.plugins.onUpload
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.Json

/**
 * The cloud backup of the library: a ZIP of the database (with its -wal and -shm) and the three
 * preference files, with metadata.json (each file's SHA-256), in the backend's storage at
 * "<user>/<time>-<id>.zip", listed in its backup_manifest table. busy is true while one runs.
 */
class BackupService(
    val context: Context,
    val supabaseClient: SupabaseClient,
    val sessionManager: SessionManager,
    val backupPreferences: BackupStateStore,
    private val httpClient: HttpClient,
) {
    @Volatile
    var busy: Boolean = false

    internal val json = Json { ignoreUnknownKeys = true }

    /** The user's cloud backups, newest first (BackupListLoader). */
    suspend fun listCloudBackups() = BackupListLoader(this).load()

    suspend fun loadManifestEntries() = listCloudBackups()

    /** A backup needs Pro and a signed-in user, and runs one at a time (the worker's and the settings' form). */
    suspend fun createBackup(onProgress: ((String) -> Unit)?): BackupResult =
        createBackupSuspend(onProgress?.let { report -> { sent: Long, total: Long? -> report("Uploading $sent of $total bytes") } })

    suspend fun createBackupSuspend(onProgress: ((Long, Long?) -> Unit)?): BackupResult {
        if (busy) return BackupResult.InProgress
        if (!sessionManager.isPro()) return BackupResult.NotPro
        val userId = supabaseClient.auth.currentUserOrNull()?.id ?: return BackupResult.NotLoggedIn
        synchronized(this) { if (busy) return BackupResult.InProgress; busy = true }
        val backupId = UUID.randomUUID().toString()
        val zip = File(stagingDir(), "$backupId.zip")
        return try {
            val files = backupFiles()
            val createdAt = Instant.now().toString()
            val metadata = BackupMetadata(backupId, deviceId(), Build.MODEL, createdAt, LinkedHashMap(files.associate { it.name to it.sha256Hex() }))
            ZipOutputStream(zip.outputStream()).use { out ->
                for (file in files) {
                    out.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(out) }
                }
                out.putNextEntry(ZipEntry("metadata.json"))
                out.write(json.encodeToString(BackupMetadata.serializer(), metadata).toByteArray())
            }
            val objectKey = "$userId/${System.currentTimeMillis()}-$backupId.zip"
            httpClient.uploadObject(supabaseClient, BUCKET, objectKey, zip.readBytes(), onProgress, ContentType.Application.Zip)
            supabaseClient.postgrest["backup_manifest"].insert(
                BackupManifestEntry(backupId, userId, deviceId(), Build.MODEL, objectKey, zip.length(), createdAt = createdAt)
            )
            backupPreferences.recordBackup(backupId)
            BackupSuccess(backupId)
        } catch (e: Exception) {
            Log.e("BackupService", "Backup failed", e)
            ErrorResult("Backup failed: ${e.message}", e)
        } finally {
            zip.delete()
            busy = false
        }
    }

    /** Deletes [entry]'s file from storage and its row from the manifest. */
    suspend fun deleteBackupSuspend(entry: BackupManifestEntry): LookupOutcome {
        if (!sessionManager.isLoggedIn()) return LookupOutcome.NotLoggedIn
        return try {
            val response = httpClient.delete(storageUrl(BUCKET, entry.objectKey)) { authorize(supabaseClient) }
            check(response.status.isSuccess()) { "delete ${response.status.value} ${response.bodyAsText()}" }
            supabaseClient.postgrest["backup_manifest"].delete { filter { eq("backup_id", entry.backupId) } }
            LookupOutcome.Success
        } catch (e: Exception) {
            LookupFailure("Delete failed: ${e.message}", e)
        }
    }

    internal fun stagingDir() = File(context.cacheDir, "backup_staging").apply { mkdirs() }

    /** Where a prepared restore waits for the next start (RecallReaderApp swaps it in). */
    internal fun pendingRestoreDir() = File(context.filesDir, "pending_restore")

    internal suspend fun downloadFromStorage(objectKey: String, target: File, listener: (Long, Long?) -> Unit) {
        target.writeBytes(httpClient.downloadObject(supabaseClient, BUCKET, objectKey, listener))
    }

    /** Unpacks [zip] into [dir]; an entry that would land outside it is refused. */
    internal fun unzipTo(zip: File, dir: File) {
        ZipInputStream(zip.inputStream()).use { input ->
            generateSequence { input.nextEntry }.forEach { entry ->
                val file = File(dir, entry.name)
                check(file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) { "bad entry ${entry.name}" }
                file.outputStream().use { input.copyTo(it) }
            }
        }
    }

    /** A copy of the files that a restore replaces, in files/rollback_snapshot. */
    internal fun createRollbackSnapshot() {
        val snapshot = File(context.filesDir, "rollback_snapshot").apply { deleteRecursively(); mkdirs() }
        backupFiles().forEach { it.copyTo(File(snapshot, it.name)) }
    }

    private fun backupFiles(): List<File> {
        val db = context.getDatabasePath("recall_reader.db")
        val prefs = File(context.applicationInfo.dataDir, "shared_prefs")
        return (listOf(db, File("$db-wal"), File("$db-shm")) +
            listOf("recall_prefs", "library_prefs", "backup_prefs").map { File(prefs, "$it.xml") }).filter { it.exists() }
    }

    @SuppressLint("HardwareIds")
    private fun deviceId() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"

    private companion object {
        const val BUCKET = "backups"
    }
}

/** The SHA-256 of these bytes, in lowercase hex (a backup's checksums, the sync slot's payload name, Deep Recall's book key). */
internal fun ByteArray.sha256Hex(): String = MessageDigest.getInstance("SHA-256").digest(this).joinToString("") { "%02x".format(it) }

internal fun File.sha256Hex(): String = readBytes().sha256Hex()

/** A file of the backend's storage. */
internal fun storageUrl(bucket: String, objectKey: String) = "${BuildConfig.SUPABASE_URL}/storage/v1/object/$bucket/$objectKey"

/** The bytes of a storage object, reporting (received, total) to [progress]. */
internal suspend fun HttpClient.downloadObject(client: SupabaseClient, bucket: String, objectKey: String, progress: ((Long, Long?) -> Unit)?): ByteArray {
    val response = get(storageUrl(bucket, objectKey)) {
        authorize(client)
        progress?.let { report -> onDownload { received, total -> report(received, total) } }
    }
    check(response.status.isSuccess()) { "download ${response.status.value}" }
    return response.bodyAsBytes()
}

/** Stores [bytes] as a storage object (typed [type] when given), reporting (sent, total) to [progress]. */
internal suspend fun HttpClient.uploadObject(client: SupabaseClient, bucket: String, objectKey: String, bytes: ByteArray,
        progress: ((Long, Long?) -> Unit)?, type: ContentType? = null) {
    val response = post(storageUrl(bucket, objectKey)) {
        authorize(client)
        type?.let { contentType(it) }
        setBody(bytes)
        progress?.let { report -> onUpload { sent, total -> report(sent, total) } }
    }
    check(response.status.isSuccess()) { "upload ${response.status.value} ${response.bodyAsText()}" }
}

/** The signed-in user's token (else the anonymous key), as the backend's storage asks for it. */
internal fun HttpRequestBuilder.authorize(client: SupabaseClient) {
    header(HttpHeaders.Authorization, "Bearer ${client.auth.currentAccessTokenOrNull() ?: BuildConfig.SUPABASE_ANON_KEY}")
    header("apikey", BuildConfig.SUPABASE_ANON_KEY)
}
