package app.backup

/** The cloud backup of the library. busy is true while a backup or a restore runs. */
class BackupService {
    @Volatile
    var busy: Boolean = false
}
