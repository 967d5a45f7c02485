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
        books.addBook(title, "Jane Austen", null, null, null, null, "/books/$title.epub", null, ImportSource.APP_COPY, "key-$title", "hash-$title", "uid-$title", "pending")
    }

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
        val result = runBlocking { service.createBackupSuspend(null) }
        assertTrue(result.toString(), result is BackupSuccess)
        val entry = runBlocking { service.listCloudBackups() }.single()
        assertTrue(File(dir, "storage/backups/${entry.objectKey}").length() == entry.sizeBytes)

        // A book added since is gone once the backup is restored at the next start; the old files are kept.
        addBook("Persuasion")
        assertEquals(RestoreResult.RestoreStarted, runBlocking { service.prepareRestoreTask(entry) { _, _ -> } })
        app.performPendingRestoreBeforeHilt()
        assertEquals(listOf("Emma"), titles(app.getDatabasePath("recall_reader.db")))
        assertEquals(listOf("Emma", "Persuasion"), titles(File(app.filesDir, "rollback/recall_reader.db")))
        assertTrue(!File(app.filesDir, "pending_restore").exists())

        assertEquals(LookupOutcome.Success, runBlocking { service.deleteBackupSuspend(entry) })
        assertTrue(runBlocking { service.listCloudBackups() }.isEmpty())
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
        val files = ZipInputStream(stored.inputStream()).use { zip -> generateSequence { zip.nextEntry }.map { it.name to zip.readBytes() }.toList() }
        ZipOutputStream(stored.outputStream()).use { zip ->
            for ((name, bytes) in files) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(if (name == "recall_reader.db") bytes.also { it[100] = (it[100] + 1).toByte() } else bytes)
            }
        }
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
        assertEquals(1, backend.rows("backup_manifest").size)
    }
}
