/*
 * Before dependency injection starts, this class swaps in restored database and preference files
 * that were staged on disk. It then starts the app's background services in a fixed order. The
 * file swap runs before super.onCreate(), so objects injected there are built only after the
 * restored files are in place. After injection, onCreate starts the queue service's network
 * callback, configures the purchases SDK, and schedules unique periodic WorkManager jobs and a
 * backfill. Last, it launches session initialization without blocking. The WorkManager
 * configuration hands workers Hilt's factory, so workers can receive injected dependencies.
 */
package com.renvalor.reader

import android.app.Application
import android.util.Log
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import app.backup.BackfillScheduler
import app.backup.RecallQueueService
import app.di.InjectingApplication
import com.renvalor.reader.services.BackupWorker
import com.renvalor.reader.services.TombstoneCleanupWorker
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import dagger.hilt.android.HiltAndroidApp
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.session2.SessionManager

@HiltAndroidApp
class RecallReaderApp : InjectingApplication(), Configuration.Provider {

    /**
     * Read by workManagerConfiguration, so it must be injected before WorkManager first asks for
     * its configuration.
     */
    @Inject lateinit var workerFactory: HiltWorkerFactory

    @Inject lateinit var recallQueueService: RecallQueueService

    /**
     * Initialized asynchronously at the end of onCreate through appScope, not during injection.
     */
    @Inject lateinit var hiltComponent: SessionManager

    /**
     * Scope for the application's lifetime on the main thread; with SupervisorJob, one failed
     * child coroutine does not cancel the other children.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The marker file is the only trigger, so staged files without it are ignored. The swap
     * happens in three steps: current files move to the rollback directory, staged files move into
     * their live locations, and then the marker and staging directory are removed.
     */
    internal fun performPendingRestoreBeforeHilt() {
        val context: Application = this

        val pendingDir = File(context.filesDir, "pending_restore")
        val pendingMarker = File(pendingDir, ".restore_pending")

        // Nothing is staged on a normal launch, so this early return is the usual path.
        if (!pendingMarker.exists()) return

        Log.d("RecallReaderApp", "Performing pending restore BEFORE Hilt initialization...")
        try {
            // If the database directory has no parent, the !! throws, and the catch below handles
            // it like any other restore failure.
            val dbPath = context.getDatabasePath("recall_reader.db").parentFile!!
            val rollbackDir =
                File(context.filesDir, "rollback").apply { mkdirs() }
            val prefsDir = File(context.filesDir.parent, "shared_prefs")
            val prefsFiles =
                listOf("recall_prefs.xml", "library_prefs.xml", "backup_prefs.xml")

            // A missing source is skipped rather than treated as an error, so a staged set without
            // WAL or SHM files still restores the main database and preferences.
            fun moveIfExists(src: File, dst: File) {
                if (src.exists()) {
                    dst.parentFile?.mkdirs()
                    src.renameTo(dst)
                }
            }

            // Backup current files to rollback dir
            moveIfExists(context.getDatabasePath("recall_reader.db"), File(rollbackDir, "recall_reader.db"))
            // The database's -wal and -shm files move together with it, so each database file
            // stays paired with its own journal files.
            moveIfExists(File(dbPath, "recall_reader.db-wal"), File(rollbackDir, "recall_reader.db-wal"))
            moveIfExists(File(dbPath, "recall_reader.db-shm"), File(rollbackDir, "recall_reader.db-shm"))
            for (fn in prefsFiles) moveIfExists(File(prefsDir, fn), File(rollbackDir, fn))

            // Move pending files into place
            moveIfExists(File(pendingDir, "recall_reader.db"), context.getDatabasePath("recall_reader.db"))
            moveIfExists(File(pendingDir, "recall_reader.db" + "-wal"), File(dbPath, "recall_reader.db" + "-wal"))
            moveIfExists(File(pendingDir, "recall_reader.db" + "-shm"), File(dbPath, "recall_reader.db" + "-shm"))
            for (fn in prefsFiles) moveIfExists(File(pendingDir, fn), File(prefsDir, fn))

            // The marker is removed only after every move has been attempted. If an exception is
            // thrown earlier, the marker survives and the restore runs again on the next launch.
            pendingMarker.delete()
            pendingDir.deleteRecursively()
            Log.d("RecallReaderApp", "Pending restore completed successfully BEFORE Hilt")
        } catch (e: Exception) {
            // The failure is swallowed, so startup continues with whatever mix of moved and
            // unmoved files the exception left behind.
            Log.e("RecallReaderApp", "Pending restore failed", e)
            // Don't crash here – Hilt will still initialize
        }
    }

    override fun onCreate() {
        performPendingRestoreBeforeHilt() // Runs before Hilt injection in super.onCreate()
        super.onCreate()

        // This must follow super.onCreate(), because the lateinit field is unset until Hilt
        // injects it there.
        recallQueueService.startNetworkCallback()

        // RevenueCat configuration
        Purchases.logLevel = LogLevel.INFO
        Purchases.configure(
            PurchasesConfiguration.Builder(this, "YOUR_REVENUECAT_API_KEY")
                .build()
        )

        // Cancel any pending one-time sync work.
        WorkManager.getInstance(this)
            .cancelUniqueWork("pending_recall_sync")

        // Auto-backup worker - runs every 24 hours
        val autoBackupWork = PeriodicWorkRequestBuilder<BackupWorker>(24, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiredNetworkType(NetworkType.UNMETERED) // WiFi only
                .setRequiresBatteryNotLow(true)
                .build()
            )
            .build()
        // Because constraints are combined, the second network-type call replaces CONNECTED, so
        // the job needs an unmetered network. KEEP leaves an existing auto_backup schedule
        // untouched, so calling this on every launch does not restart the 24-hour period.
        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork("auto_backup", ExistingPeriodicWorkPolicy.KEEP, autoBackupWork)
        Log.d("BackupWorker", "Auto-backup scheduled")

        // Tombstone cleanup worker - runs every 7 days
        val cleanupWork = PeriodicWorkRequestBuilder<TombstoneCleanupWorker>(7, TimeUnit.DAYS)
            .build()
        // As with the backup job, KEEP stops each launch from pushing the next 7-day cleanup
        // further out.
        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork("tombstone_cleanup", ExistingPeriodicWorkPolicy.KEEP, cleanupWork)
        Log.d("TombstoneCleanup", "Tombstone cleanup scheduled")

        // Backfill remaining books for bookUid
        BackfillScheduler.scheduleBackfill(this, 1L)

        // The coroutine is dispatched to the main thread and runs after onCreate returns, so code
        // running during startup must not assume the session is ready.
        appScope.launch {
            hiltComponent.initialize()
        }
    }

    companion object {}

    /**
     * The getter builds a new Configuration on each read. Debug builds log at DEBUG and other
     * builds at INFO.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .setMinimumLoggingLevel(
                if (BuildConfig.DEBUG) Log.DEBUG else Log.INFO
            )
            .build()
}
