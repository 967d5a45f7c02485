/*
 * Tests the backup service, the daily backup worker and the sync slot against a backend
 * replacement that keeps its stored objects in a temporary folder. asProReader starts that
 * backend, signs a user up, sets an active Pro entitlement in SubscriptionRepository and waits
 * until SessionManager reports Pro. It then runs the test body and always stops the backend. Books
 * are added directly through BookRepository, and restored databases are checked by reading their
 * titles with plain SQLite.
 */
package app.backup

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.di.AppComponent
import app.repo.AuthRepository
import app.repo.BookRepository
import app.repo.SubscriptionRepository
import app.session2.SessionManager
import com.renvalor.reader.RecallReaderApp
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import storage.ImportSource
import testing.idleUntil
import testing.startBackend
import testing.stopBackend
import backend.BackendServer
import app.book.model.Highlight
import app.book.model.HighlightColor
import app.repo.HighlightRepository
import app.library.LibraryViewModel
import app.library.SyncJob
import app.di.ScopedComponent
import app.di.ViewModelComponent
import androidx.lifecycle.SavedStateHandle
import com.renvalor.reader.services.sync.BookSync
import com.renvalor.reader.services.sync.HighlightSync
import com.renvalor.reader.services.sync.SyncSlotPayload
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.renvalor.reader.services.BackupWorker

/** The cloud backup, as the settings' Back up now, Restore and Delete run it, against the backend replacement. */
@RunWith(AndroidJUnit4::class)
class BackupServiceTest {
    private val app = ApplicationProvider.getApplicationContext<RecallReaderApp>()
    private val graph = app.generatedComponent() as AppComponent
    private val books = graph.binding5.get() as BookRepository

    private fun addBook(title: String) = runBlocking {
        // Every key, hash and id is built from the title, so each book is distinct and its uid can
        // be named later, as uid-Emma is in the sync test; the result is used as the book's id.
        books.addBook(title, "Jane Austen", null, null, null, null, "/books/$title.epub", null, ImportSource.APP_COPY, "key-$title", "hash-$title", "uid-$title", "pending")
    }

    /**
     * Opens the database file read-only and collects the titles in order; the sequence ends at the
     * first null, which comes when the cursor has no more rows.
     */
    private fun titles(db: File) = SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { database ->
        database.rawQuery("SELECT title FROM books ORDER BY title", null).use { row -> generateSequence { if (row.moveToNext()) row.getString(0) else null }.toList() }
    }

    /** Runs [block] with a Pro reader signed up on the backend replacement, whose folder it gets. */
    private fun asProReader(block: (dir: File, backend: BackendServer) -> Unit) {
        val dir = Files.createTempDirectory("backend").toFile()
        val backend = startBackend(dir)
        try {
            runBlocking { (graph.binding15.get() as AuthRepository).signUpWithEmail("reader@example.com", "secret42") }
            (graph.binding16.get() as SubscriptionRepository).state.value =
                CustomerInfo(EntitlementInfos(mapOf("RR_Pro_Prod" to EntitlementInfo("RR_Pro_Prod", true, null, "pro_yearly"))), null)
            // Waits until the session has taken in the entitlement, so the body never runs while
            // the user still counts as free.
            idleUntil { (graph.binding6.get() as SessionManager).isPro() }
            block(dir, backend)
        } finally {
            stopBackend(backend)
        }
    }

    @Test
    fun aProReadersBackupIsListedRestoredAtTheNextStartAndDeleted() = asProReader { dir, _ ->
        val service = graph.binding1.get() as BackupService
        addBook("Emma")
        // If the backup fails, the assertion message is the result's toString.
        val result = runBlocking { service.createBackupSuspend(null) }
        assertTrue(result.toString(), result is BackupSuccess)
        val entry = runBlocking { service.listCloudBackups() }.single()
        // The listed size must equal the size of the object under storage/backups in the backend's
        // folder.
        assertTrue(File(dir, "storage/backups/${entry.objectKey}").length() == entry.sizeBytes)

        // A book added since is gone once the backup is restored at the next start; the old files are kept.
        addBook("Persuasion")
        // The restore is only prepared here, and the progress callback is ignored.
        assertEquals(RestoreResult.RestoreStarted, runBlocking { service.prepareRestoreTask(entry) { _, _ -> } })
        // Applies the staged restore the way the next start would.
        app.performPendingRestoreBeforeHilt()
        assertEquals(listOf("Emma"), titles(app.getDatabasePath("recall_reader.db")))
        // The database that the restore replaced is kept under rollback and still holds both
        // books.
        assertEquals(listOf("Emma", "Persuasion"), titles(File(app.filesDir, "rollback/recall_reader.db")))
        assertTrue(!File(app.filesDir, "pending_restore").exists())

        assertEquals(LookupOutcome.Success, runBlocking { service.deleteBackupSuspend(entry) })
        assertTrue(runBlocking { service.listCloudBackups() }.isEmpty())
        // Deleting removes both the manifest entry and the stored object.
        assertTrue(!File(dir, "storage/backups/${entry.objectKey}").exists())
    }

    @Test
    fun aBackupWhoseFilesNoLongerMatchItsChecksumsIsNotRestored() = asProReader { dir, _ ->
        val service = graph.binding1.get() as BackupService
        addBook("Emma")
        runBlocking { service.createBackupSuspend(null) }
        val entry = runBlocking { service.listCloudBackups() }.single()
        // The stored ZIP again, with one byte of the database changed.
        val stored = File(dir, "storage/backups/${entry.objectKey}")
        // The whole ZIP is read into memory first, because opening the same file for writing below
        // truncates it.
        val files = ZipInputStream(stored.inputStream()).use { zip -> generateSequence { zip.nextEntry }.map { it.name to zip.readBytes() }.toList() }
        ZipOutputStream(stored.outputStream()).use { zip ->
            for ((name, bytes) in files) {
                zip.putNextEntry(ZipEntry(name))
                // Byte 100 of the database entry is raised by one in place. toByte wraps, so a
                // value of 127 becomes -128 and the byte still differs. Every other entry is
                // written back unchanged.
                zip.write(if (name == "recall_reader.db") bytes.also { it[100] = (it[100] + 1).toByte() } else bytes)
            }
        }
        // The checksum check refuses the backup before anything is staged.
        assertEquals(RestoreResult.Corrupted, runBlocking { service.prepareRestoreTask(entry) { _, _ -> } })
        assertTrue(!File(app.filesDir, "pending_restore").exists())
    }

    @Test
    fun theDailyWorkerBacksUpALibraryThatChangedAndSkipsOneThatDidNot() = asProReader { _, backend ->
        fun runWorker() = runBlocking { TestListenableWorkerBuilder<BackupWorker>(app).setWorkerFactory(app.workerFactory).build().doWork() }
        addBook("Emma")
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(1, backend.rows("backup_manifest").size)
        assertEquals(ListenableWorker.Result.success(), runWorker())
        // With the library unchanged, the second run still succeeds but adds no manifest row, so
        // there is still one.
        assertEquals(1, backend.rows("backup_manifest").size)
    }
    @Test
    fun theSyncSlotTakesAnotherDevicesChangesAndCommitsThisDevicesOnTheNextRevision() = asProReader { dir, backend ->
        val library = ViewModelComponent(graph, ScopedComponent(graph), SavedStateHandle()).hiltViewModelMap[LibraryViewModel::class.java]!!.get() as LibraryViewModel
        val sync = library.syncSlotService
        val highlights = graph.binding9.get() as HighlightRepository
        val emma = addBook("Emma")
        // Another device has read further in Emma and highlighted a line: its payload is the slot's revision 1.
        val user = backend.userId("reader@example.com")!!
        val theirs = SyncSlotPayload(createdAt = 1, deviceId = "tablet", books = listOf(BookSync("uid-Emma", "chapter-9", 5, null, null, null, Long.MAX_VALUE / 2)),
            highlights = listOf(HighlightSync("h-tablet", "uid-Emma", "{}", "It is a truth", "YELLOW", null, 1, 1)), deletedHighlights = emptyList())
        // The payload is encoded with the service's own encoder, so the object key and hash below
        // match what the service computes.
        val bytes = sync.encodePayload(theirs)
        val key = "$user/sync_slot_v1/${sync.hashPayload(bytes)}.json.gz"
        // Stored under storage/sync in the backend folder, with parent folders created; the
        // committed object is read back later from the same place.
        File(dir, "storage/sync/$key").apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        backend.insert("backup_manifest", buildJsonObject {
            // This manifest row makes the object the slot's revision 1 and carries the payload
            // hash used for checking it.
            put("backup_id", "slot"); put("user_id", user); put("object_key", key); put("size_bytes", bytes.size); put("schema_version", 25)
            put("app_version", "1.6.2-libre"); put("kind", "sync_slot"); put("sync_rev", 1); put("payload_sha256", sync.hashPayload(bytes))
        })

        // The first sync takes in revision 1; the message, the stats of one item added and one
        // updated, the book's last location and the other device's highlight are then all checked.
        runBlocking { SyncJob(library)() }
        assertEquals("Downloaded latest changes from the cloud", library.exportState.value)
        assertEquals(SyncStats(added = 1, updated = 1), library.settingsState.value)
        assertEquals("chapter-9", runBlocking { books.getBook(emma) }!!.lastLocation)
        assertEquals(listOf("It is a truth"), runBlocking { highlights.observeHighlights(emma).first() }.map { it.selectedText })

        // A highlight made here goes up as revision 2, and the old payload is removed.
        runBlocking { highlights.insertHighlight(Highlight(0, "h-phone", emma, "{}", "handsome, clever", HighlightColor.GREEN, null, 2, 2, null)) }
        runBlocking { SyncJob(library)() }
        assertEquals("Uploaded latest changes to the cloud", library.exportState.value)
        // Exactly one slot row remains, and it is now at revision 2.
        val slot = backend.rows("backup_manifest").single()
        assertEquals("2", slot["sync_rev"].toString())
        val committed = sync.decodePayload(File(dir, "storage/sync/${slot["object_key"]!!.jsonPrimitive.content}").readBytes())
        // The committed payload holds both highlights, with this device's first in the listed
        // order.
        assertEquals(listOf("h-phone", "h-tablet"), committed.highlights.map { it.highlightUuid })
        assertTrue(!File(dir, "storage/sync/$key").exists())
        // A commit against a revision that is no longer the slot's is refused.
        val stale = runCatching { runBlocking { sync.commitSlot(1, key, 1, "x") } }.exceptionOrNull()
        assertTrue(stale.toString(), stale!!.message!!.contains("sync_slot_conflict"))
    }
}
