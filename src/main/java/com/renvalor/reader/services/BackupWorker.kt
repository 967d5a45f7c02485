/*
 * Runs an automatic backup in the background through WorkManager. Before any work it checks, in
 * order, that the session is Pro, that the app is not in the foreground and that the backup_dirty
 * preference is set. Any failed check ends the run with success. The backup itself runs on the IO
 * dispatcher, and error results or exceptions are retried until the attempt count reaches 3.
 */
package com.renvalor.reader.services

import android.content.Context
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.backup.BackupResult
import app.backup.BackupService
import app.backup.BackupSuccess
import app.backup.ErrorResult
import app.session2.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackupWorker(
    context: Context,
    params: WorkerParameters,
    private val backupService: BackupService,
    private val sessionManager: SessionManager
) : CoroutineWorker(context, params) {

    companion object {
        private const val TAG = "BackupWorker"
    }

    override suspend fun doWork(): Result {
        Log.d(TAG, "Auto-backup worker started")

        // Skips return success rather than failure or retry, so WorkManager does not schedule
        // another attempt for them.
        if (!sessionManager.isPro()) {
            Log.d(TAG, "Skipping backup: not Pro")
            return Result.success()
        }

        // RESUMED means an activity of the app is in front; a lower state lets the backup go
        // ahead.
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
            Log.d(TAG, "Skipping backup: app in foreground")
            return Result.success()
        }

        val isDirty = backupService.backupPreferences.sharedPreferences
            .getBoolean("backup_dirty", false)

        if (!isDirty) {
            Log.d(TAG, "Skipping backup: not dirty")
            return Result.success()
        }

        return try {
            Log.d(TAG, "Starting auto-backup...")

            val result = withContext(Dispatchers.IO) {
                // No callback is passed; the cast gives the null its function type.
                backupService.createBackup(null as ((String) -> Unit)?)
            }

            when (result) {
                is BackupSuccess -> {
                    Log.d(TAG, "Auto-backup success: ${result.backupId}")
                    Result.success()
                }
                is ErrorResult -> {
                    Log.e(TAG, "Auto-backup failed: ${result.message}")
                    // runAttemptCount starts at 0, so attempts 0, 1 and 2 retry and attempt 3
                    // fails, giving at most four runs.
                    if (runAttemptCount < 3) {
                        Result.retry()
                    } else {
                        Result.failure()
                    }
                }
                // These results are not errors, so they end the run without a retry.
                BackupResult.NotPro -> {
                    Log.d(TAG, "Auto-backup skipped: not Pro")
                    Result.success()
                }
                BackupResult.NotLoggedIn -> {
                    Log.d(TAG, "Auto-backup skipped: not logged in")
                    Result.success()
                }
                BackupResult.InProgress -> {
                    Log.d(TAG, "Auto-backup skipped: already in progress")
                    Result.success()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Auto-backup exception", e)
            if (runAttemptCount < 3) {
                Result.retry()
            } else {
                Result.failure()
            }
        }
    }
}
