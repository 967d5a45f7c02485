package app.backup2

/** Where a backup's upload or a restore's download stands: Idle, Uploading or Downloading. */
sealed class BackupProgress

object Idle : BackupProgress()
