/*
 * Runs the slot's sync steps. fetchLatestManifest finds the slot's current object.
 * downloadRemotePayload and decodePayload read that object. collectLocalPayload and mergePayloads
 * build the new state. encodePayload, hashPayload and uploadPayload store it. commitSlot then
 * moves the slot to it, and applyRemotePayload writes the remote's newer changes into the local
 * database. Every timestamp comparison uses progressUpdatedAt for books and updatedAt for
 * highlights and tombstones. syncMutex is public, and no method here locks it.
 */
package app.backup

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import app.book.entity.getAll
import app.book.entity.insert
import app.book.entity.markDirty
import app.book.entity.update
import app.book.entity.updateSyncedProgress
import app.repo.BookRepository
import app.repo.HighlightRepository
import app.session2.BackupStateStore
import app.session2.SessionManager
import com.renvalor.reader.BuildConfig
import com.renvalor.reader.services.SyncCommitResult
import com.renvalor.reader.services.SyncManifestRow
import com.renvalor.reader.services.sync.BookSync
import com.renvalor.reader.services.sync.DeletedHighlightSync
import com.renvalor.reader.services.sync.HighlightSync
import com.renvalor.reader.services.sync.SyncSlotPayload
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.prepareGet
import io.ktor.http.isSuccess
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The sync slot: one gzipped payload of every book's place and recap and every highlight (with
 * the deleted ones), in the backend's storage at "<user>/sync_slot_v1/<sha256>.json.gz", named by
 * the user's "sync_slot" row of backup_manifest. SyncSlotRunner's performSync merges it with this
 * device's and commits the new one; the newer change of each book or highlight wins.
 */
class SyncSlotService(
    val context: Context,
    val client: SupabaseClient,
    private val httpClient: HttpClient,
    val sessionManager: SessionManager,
    private val books: BookRepository,
    private val highlights: HighlightRepository,
    val syncPrefs: BackupStateStore,
) {
    val syncMutex = Mutex()
    /**
     * With ignoreUnknownKeys, a payload that carries fields SyncSlotPayload does not declare still
     * decodes instead of throwing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Runs one sync (SyncJob's form of performSync). */
    suspend fun sync(uploadProgress: ((Long, Long?) -> Unit)?, downloadProgress: ((Long, Long?) -> Unit)?) =
        performSync(downloadProgress, uploadProgress)

    /**
     * Decodes every row of kind sync_slot and keeps the one with the highest syncRev. With no rows
     * it returns null.
     */
    suspend fun fetchLatestManifest(): SyncManifestRow? = client.postgrest["backup_manifest"]
        .select(Columns.list("backup_id", "object_key", "size_bytes", "schema_version", "app_version", "kind", "sync_rev", "payload_sha256", "updated_at")) {
            filter { eq("kind", KIND) }
        }.decodeList<SyncManifestRow>().maxByOrNull { it.syncRev }

    /** Points the slot at [objectKey] if its revision is still [expectedRev]; else "sync_slot_conflict". */
    suspend fun commitSlot(expectedRev: Long, objectKey: String, sizeBytes: Long, sha256: String): SyncCommitResult =
        client.postgrest.rpc("commit_sync_slot", buildJsonObject {
            // expected_rev is compared with the slot's current revision, so a commit made
            // elsewhere after this revision was read gets the conflict result rather than being
            // overwritten.
            put("expected_rev", expectedRev)
            put("object_key", objectKey)
            put("size_bytes", sizeBytes)
            put("payload_sha256", sha256)
            put("schema_version", 25)
            put("app_version", BuildConfig.VERSION_NAME)
        }).decodeAs<SyncCommitResult>()

    /** The payload's bytes, read by [downloadBody], which reports (read, total) to [progress]. */
    suspend fun downloadRemotePayload(objectKey: String, progress: ((Long, Long?) -> Unit)?): ByteArray {
        val result = Ref.ObjectRef<ByteArray>()
        // The body is read inside execute, because the streamed response only stays open for the
        // block. result carries the bytes out of the lambda.
        httpClient.prepareGet(storageUrl(BUCKET, objectKey)) { authorize(client) }.execute { response ->
            check(response.status.isSuccess()) { "download ${response.status.value}" }
            response.downloadBody(this, result, progress)
        }
        return result.element
    }

    suspend fun uploadPayload(objectKey: String, bytes: ByteArray, progress: ((Long, Long?) -> Unit)?) =
        httpClient.uploadObject(client, BUCKET, objectKey, bytes, progress)

    suspend fun deleteObject(objectKey: String) {
        httpClient.delete(storageUrl(BUCKET, objectKey)) { authorize(client) }
    }

    /**
     * Hashes whatever bytes it gets, for example the gzipped output of encodePayload rather than
     * the JSON inside it.
     */
    fun hashPayload(bytes: ByteArray): String = bytes.sha256Hex()

    /**
     * Gives epoch milliseconds. Text that Instant.parse rejects gives null instead of throwing.
     */
    fun parseTimestamp(text: String): Long? = runCatching { Instant.parse(text).toEpochMilli() }.getOrNull()

    /**
     * toByteArray is called only after use has closed the GZIPOutputStream, which writes the gzip
     * trailer. Reading out inside the block would give a truncated stream.
     */
    fun encodePayload(payload: SyncSlotPayload): ByteArray = ByteArrayOutputStream().also { out ->
        GZIPOutputStream(out).use { it.write(json.encodeToString(SyncSlotPayload.serializer(), payload).toByteArray()) }
    }.toByteArray()

    /**
     * Bytes that are not gzip make GZIPInputStream throw before any JSON is parsed.
     */
    fun decodePayload(bytes: ByteArray): SyncSlotPayload =
        json.decodeFromString(SyncSlotPayload.serializer(), GZIPInputStream(bytes.inputStream()).use { it.readBytes().decodeToString() })

    /** This device's books (those with a uid) and highlights, each list in key order, so equal content gives equal bytes. */
    suspend fun collectLocalPayload(): SyncSlotPayload {
        val all = syncedBooks()
        // The !! cannot fail, because syncedBooks keeps only books whose uid is non-blank.
        val uids = all.associate { it.bookId to it.bookUid!! }
        // Highlights of books without a uid are left out. The rest split into tombstones
        // (deletedAt set) and live highlights.
        val (deleted, live) = highlights.highlightDao.getAll().filter { it.bookId in uids }.partition { it.deletedAt != null }
        return SyncSlotPayload(
            createdAt = System.currentTimeMillis(),
            deviceId = deviceId(),
            books = all.map { BookSync(it.bookUid!!, it.lastLocation, it.lastReadTime, it.lastRecallLocator, it.lastRecallSummary, it.lastRecallTime, it.progressUpdatedAt) }
                .sortedBy { it.bookUid },
            highlights = live.map { HighlightSync(it.highlightUuid, uids.getValue(it.bookId), it.locator, it.selectedText, it.color, it.note, it.createdAt, it.updatedAt) }
                .sortedBy { it.highlightUuid },
            deletedHighlights = deleted.map { DeletedHighlightSync(it.highlightUuid, uids.getValue(it.bookId), it.deletedAt!!, it.updatedAt) }
                .sortedBy { it.highlightUuid },
        )
    }

    /** The remote payload with this device's newer changes: per book and per highlight, the later change wins; a deletion as late as the highlight's change wins. */
    fun mergePayloads(remote: SyncSlotPayload, local: SyncSlotPayload): SyncSlotPayload {
        // maxBy keeps the first of equal maxima, and remote comes first in the list. So on a tie
        // the remote book wins: remote 100 against local 100 keeps remote, while local 101 keeps
        // local.
        val books = (remote.books + local.books).groupBy { it.bookUid }.values.map { it.maxBy { book -> book.progressUpdatedAt } }
        val deleted = (remote.deletedHighlights + local.deletedHighlights).groupBy { it.highlightUuid }.values.map { it.maxBy { tomb -> tomb.updatedAt } }
        val deletedAt = deleted.associate { it.highlightUuid to it.updatedAt }
        // A live highlight survives only if it changed strictly after its tombstone. With a
        // tombstone at 100, a highlight at 100 is dropped and one at 101 is kept.
        val live = (remote.highlights + local.highlights).groupBy { it.highlightUuid }.values.map { it.maxBy { highlight -> highlight.updatedAt } }
            .filter { (deletedAt[it.highlightUuid] ?: Long.MIN_VALUE) < it.updatedAt }
        // copy keeps the remote payload's createdAt and deviceId.
        return remote.copy(
            books = books.sortedBy { it.bookUid },
            highlights = live.sortedBy { it.highlightUuid },
            deletedHighlights = deleted.filter { tomb -> live.none { it.highlightUuid == tomb.highlightUuid } }.sortedBy { it.highlightUuid },
        )
    }

    /** Takes the remote payload's newer changes into this device's books and highlights (books it doesn't have are skipped). */
    suspend fun applyRemotePayload(remote: SyncSlotPayload): SyncStats {
        val local = syncedBooks().associateBy { it.bookUid!! }
        var added = 0
        var updated = 0
        var deleted = 0
        for (book in remote.books) {
            // Remote books that this device does not have are skipped. No book is ever created
            // here.
            val mine = local[book.bookUid] ?: continue
            // Only a strictly newer remote change is written. Equal timestamps leave the local row
            // alone.
            if (book.progressUpdatedAt <= mine.progressUpdatedAt) continue
            books.bookDao.updateSyncedProgress(mine.bookId, book.lastLocation, book.lastReadTime, book.lastRecallLocator,
                book.lastRecallSummary, book.lastRecallTime, book.progressUpdatedAt)
            updated++
        }
        val dao = highlights.highlightDao
        for (highlight in remote.highlights) {
            val bookId = local[highlight.bookUid]?.bookId ?: continue
            val mine = dao.findByUuid(highlight.highlightUuid)
            // An id of 0 marks a new row. An existing highlight keeps its own id, so update writes
            // over it.
            val entity = app.book.entity.HighlightEntity(mine?.id ?: 0, highlight.highlightUuid, bookId, highlight.locator, highlight.selectedText,
                highlight.color, highlight.note, highlight.createdAt, highlight.updatedAt, null)
            // A missing highlight is inserted and counted as added. A newer one is updated. An
            // equal or older remote copy changes nothing.
            when {
                mine == null -> dao.insert(entity).also { added++ }
                highlight.updatedAt > mine.updatedAt -> dao.update(entity).also { updated++ }
            }
        }
        for (tomb in remote.deletedHighlights) {
            val mine = dao.findByUuid(tomb.highlightUuid) ?: continue
            // Already-deleted highlights are left alone. Ties go to the deletion, as in
            // mergePayloads: a tombstone at 100 deletes a highlight last changed at 100.
            if (mine.deletedAt == null && tomb.updatedAt >= mine.updatedAt) dao.markDirty(mine.id, tomb.deletedAt, tomb.updatedAt).also { deleted++ }
        }
        // updated counts both books and highlights, and merged stays 0.
        return SyncStats(added, updated, deleted)
    }

    /** The books that the slot knows: those with a uid (set at import, or by the backfill). */
    private suspend fun syncedBooks() = books.getAllBooks().filter { !it.bookUid.isNullOrBlank() }

    /**
     * ANDROID_ID is read as this device's id. When it is null, "unknown" is used instead.
     */
    @SuppressLint("HardwareIds")
    private fun deviceId() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"

    private companion object {
        /**
         * BUCKET names the storage bucket in every object URL built here. KIND selects the slot's
         * rows of backup_manifest.
         */
        const val BUCKET = "sync"
        const val KIND = "sync_slot"
    }
}
