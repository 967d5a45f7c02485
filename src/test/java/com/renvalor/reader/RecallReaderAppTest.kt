/*
 * Checks that the application's start schedules three unique background jobs, and that its worker
 * factory builds a BackupWorker that succeeds.
 */
package com.renvalor.reader

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.renvalor.reader.services.BackupWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RecallReaderAppTest {
    private val app = ApplicationProvider.getApplicationContext<RecallReaderApp>()

    @Test
    fun onCreateSchedulesItsWorkAndTheWorkersComeFromTheAppsFactory() = runBlocking {
        val workManager = WorkManager.getInstance(app)
        // Each unique work name must have exactly one entry, in any state but cancelled. The name
        // serves as the assertion message.
        for (name in listOf("auto_backup", "tombstone_cleanup", "book_uid_backfill")) {
            val infos = workManager.getWorkInfosForUniqueWork(name).get()
            assertEquals(name, 1, infos.size)
            assertTrue(name, infos.single().state != WorkInfo.State.CANCELLED)
        }
        // Billing's stand-in answers unpaid, so the backup is skipped with success.
        val worker = TestListenableWorkerBuilder<BackupWorker>(app).setWorkerFactory(app.workerFactory).build()
        // The worker built through app.workerFactory runs doWork() at once and must report
        // success.
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
    }
}
