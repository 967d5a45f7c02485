/*
 * Stages a backup for restore on the next start. After the login and paid checks, it downloads the
 * archive, unzips it into a validation directory, and checks the metadata and each listed SHA-256
 * hash. It then takes a rollback snapshot and copies the files into the pending restore directory
 * with a marker. Each rejection returns before any snapshot or pending file is written, and any
 * exception becomes an ErrorResult.
 */
package app.backup

import android.util.Log
import com.renvalor.reader.services.BackupManifestEntry
import com.renvalor.reader.services.BackupMetadata
import java.io.File

suspend fun BackupService.prepareRestoreTask(
    entry: BackupManifestEntry,
    progressCallback: (Long, Long?) -> Unit,
): RestoreResult {
    // Login is checked before paid status, so a logged-out user gets LoginRequired.
    if (!sessionManager.isLoggedIn()) return RestoreResult.LoginRequired

    if (!sessionManager.isPro()) return RestoreResult.PaidOnly

    try {
        Log.d("BackupService", "Preparing restore from: ${entry.objectKey}")

        // Download ZIP to staging
        val stagedZip = File(stagingDir(), "restore_download.zip")
        downloadFromStorage(entry.objectKey, stagedZip, progressCallback)

        // Unzip to validation directory
        val validationDir = File(stagingDir(), "restore_validate")
        // Cleared first so files from an earlier attempt cannot mix with this archive's contents.
        validationDir.deleteRecursively()
        validationDir.mkdirs()
        unzipTo(stagedZip, validationDir)

        // Validate metadata
        val metadataFile = File(validationDir, "metadata.json")
        if (!metadataFile.exists()) {
            return RestoreResult.ErrorResult("Invalid backup: missing metadata", null)
        }

        val metadata = json.decodeFromString(
            BackupMetadata.serializer(),
            metadataFile.reader().use { it.readText() }
        )

        if (metadata.packageName != "com.renvalor.reader.libre") {
            return RestoreResult.OtherApp
        }

        // Schema versions up to 25 pass; 26 or above returns NewerVersion.
        if (metadata.dbSchemaVersion > 25) {
            return RestoreResult.NewerVersion
        }

        // Validate file hashes
        for ((filename, expectedHash) in metadata.filesChecksum) {
            // An empty checksum map skips this check; the first missing file or mismatched hash
            // ends the restore.
            val file = File(validationDir, filename)
            if (!file.exists()) {
                return RestoreResult.ErrorResult("Invalid backup: missing file $filename", null)
            }
            val actualHash = file.sha256Hex()
            if (actualHash != expectedHash) {
                return RestoreResult.Corrupted
            }
        }

        // Create rollback snapshot
        createRollbackSnapshot()

        // Copy validated files to pending restore dir
        pendingRestoreDir().deleteRecursively()
        // Cleared so a previously prepared restore leaves nothing behind.
        pendingRestoreDir().mkdirs()
        validationDir.listFiles()?.forEach { file ->
            file.copyRecursively(File(pendingRestoreDir(), file.name))
        }

        // Write pending restore marker
        File(pendingRestoreDir(), ".restore_pending").writeText(metadata.createdAt)

        // Clean up staging
        validationDir.deleteRecursively()
        stagedZip.delete()

        Log.d("BackupService", "Restore prepared, restart required")
        return RestoreResult.RestoreStarted
    } catch (e: Exception) {
        Log.e("BackupService", "Restore preparation failed", e)
        // A null exception message shows as "Restore failed: null".
        return RestoreResult.ErrorResult("Restore failed: ${e.message}", e)
    }
}
