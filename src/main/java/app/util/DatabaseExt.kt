package app.util

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import java.util.concurrent.Callable

/** Runs a DAO's write task in a transaction, as the DAO queries do (DuplicateResolver). */
object DatabaseExt {
    suspend fun <T> runTask(db: RoomDatabase, task: Callable<T>): T = CoroutinesRoom.execute(db, true, task)
}
