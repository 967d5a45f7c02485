/*
 * Runs one sync of a per-user slot. It downloads the remote payload only when the manifest names
 * content other than the last synced hash, then applies it and merges it with local data. The
 * merged result is encoded and hashed, and then either recorded as unchanged or uploaded under a
 * hash-named key and committed against the manifest revision. A lock held for the whole run turns
 * away overlapping calls, and a commit that reports a slot conflict starts a fresh attempt. After
 * a successful run the hash, revision and timestamps are stored in sync prefs, and the next run
 * compares against them.
 */
package app.backup

import android.util.Log
import com.renvalor.reader.services.sync.SyncSlotPayload


suspend fun SyncSlotService.performSync(
    downloadProgress: ((Long, Long?) -> Unit)?,
    uploadProgress: ((Long, Long?) -> Unit)?
): SyncResult {
    // These checks come before the lock is taken, so the finally block never unlocks a lock this
    // call does not hold.
    if (!sessionManager.isLoggedIn()) return SyncNotLoggedIn
    if (!sessionManager.isPro()) return SyncProRequired

    val userId = sessionManager.currentUser?.id ?: return SyncNotLoggedIn
    // tryLock does not wait: a second caller during a running sync gets an error at once.
    if (!syncMutex.tryLock()) {
        return SyncError("Sync already in progress")
    }

    try {
        repeat(3) { attempt ->
            val manifest = fetchLatestManifest()
            val storagePath = "$userId/sync_slot_v1.json.gz"
            val manifestHash = manifest?.payloadSha256
            val manifestRev = manifest?.syncRev ?: 0L
            val manifestUpdatedAt = manifest?.updatedAt?.let { parseTimestamp(it) } ?: 0L
            var stats = SyncStats()
            var baseHash = manifestHash
            var forceUpload = false
            var fetchedRemote = false
            var remotePayload: SyncSlotPayload? = null

            // Only download when the manifest points at content that was not synced last time.
            if (manifest != null &&
                (manifestHash == null || manifestHash.isBlank() || manifestHash != syncPrefs.lastHash)
            ) {
                val objectKey = manifest.objectKey.ifBlank { storagePath }
                val remoteBytes = downloadRemotePayload(objectKey, downloadProgress)
                baseHash = hashPayload(remoteBytes)
                // If the stored bytes do not match the manifest hash, forceUpload rewrites the
                // slot even when the merged content equals what is stored.
                if (manifestHash != null && !manifestHash.isBlank() && manifestHash != baseHash) {
                    Log.w(
                        "SyncSlotService",
                        "Sync slot manifest hash mismatch; will reconcile. manifest=" +
                            manifestHash + " storage=" + baseHash + " key=" + objectKey +
                            " rev=" + manifestRev
                    )
                    forceUpload = true
                } else if (manifestHash != null && !manifestHash.isBlank()) {
                    baseHash = manifestHash
                }
                // If decoding fails, remotePayload stays null, so only local data is uploaded,
                // replacing the unreadable object.
                remotePayload = try {
                    decodePayload(remoteBytes)
                } catch (e: Exception) {
                    Log.w(
                        "SyncSlotService",
                        "Failed to decode sync payload; will self-heal by overwriting. key=$objectKey",
                        e
                    )
                    forceUpload = true
                    null
                }
                if (remotePayload != null) {
                    stats = applyRemotePayload(remotePayload)
                }
                fetchedRemote = true
            }

            val localPayload = collectLocalPayload()
            val payload = if (remotePayload != null) {
                mergePayloads(remotePayload, localPayload)
            } else {
                localPayload
            }
            val bytes = encodePayload(payload)
            val hash = hashPayload(bytes)

            // Nothing changed since the last synced state: record it and skip the upload.
            if (baseHash != null && !baseHash.isBlank() && hash == baseHash && !forceUpload) {
                syncPrefs.prefs.edit().putString("sync_last_hash", baseHash).apply()
                syncPrefs.prefs.edit().putLong("sync_last_rev", manifestRev).apply()
                syncPrefs.prefs.edit().putLong("sync_last_at", System.currentTimeMillis()).apply()
                syncPrefs.prefs.edit().putLong("sync_last_server_updated_at", manifestUpdatedAt).apply()
                return Success(stats, false, fetchedRemote)
            }

            // Naming the object by its hash gives new content a new key, which leaves the
            // committed object untouched until the commit succeeds.
            val objectPath = "$userId/sync_slot_v1/$hash.json.gz"
            uploadPayload(objectPath, bytes, uploadProgress)

            val commit = try {
                commitSlot(manifestRev, objectPath, bytes.size.toLong(), hash)
            } catch (e: Exception) {
                val message = e.message
                // Only messages containing sync_slot_conflict on attempts 0 and 1 trigger a retry.
                // Every other failure reaches the outer catch and becomes a SyncError.
                if (message == null || !message.contains("sync_slot_conflict", ignoreCase = true) || attempt >= 2) {
                    throw e
                }
                Log.w("SyncSlotService", "Sync conflict, retrying...")
                return@repeat
            }

            // Remove the previously committed object once the new one is in place.
            val oldObject = manifest?.objectKey?.takeIf { !it.isBlank() && it != objectPath }
            // Only the fixed legacy path or keys under this user's hash folder are deleted. A
            // failed delete is only logged because the new commit is already in place.
            if (oldObject != null &&
                (oldObject == storagePath || oldObject.startsWith("$userId/sync_slot_v1/"))
            ) {
                try {
                    deleteObject(oldObject)
                } catch (e: Exception) {
                    Log.w("SyncSlotService", "Failed to delete old sync payload (ignored): $oldObject", e)
                }
            }

            syncPrefs.prefs.edit().putString("sync_last_hash", hash).apply()
            syncPrefs.prefs.edit().putLong("sync_last_rev", commit.newRev).apply()
            syncPrefs.prefs.edit().putLong("sync_last_at", System.currentTimeMillis()).apply()
            // When the commit returns no timestamp, the manifest's updatedAt from this attempt is
            // stored instead.
            val serverUpdatedAt = commit.updatedAt?.let { parseTimestamp(it) } ?: manifestUpdatedAt
            syncPrefs.prefs.edit().putLong("sync_last_server_updated_at", serverUpdatedAt).apply()
            return Success(stats, true, fetchedRemote)
        }
        return SyncError("Sync conflict, please try again")
    } catch (e: Exception) {
        Log.e("SyncSlotService", "Sync slot failed", e)
        return SyncError("Sync failed: " + e.message, e)
    } finally {
        syncMutex.unlock()
    }
}
