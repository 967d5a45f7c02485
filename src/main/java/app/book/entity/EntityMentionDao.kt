package app.book.entity

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase

/** The entity_mentions table: the names that a book's chapters mention, with their counts. */
class EntityMentionDao(private val database: RoomDatabase) {
    private val insertAdapter = EntityInsertion(database, 3)
    private val deleteByBook = SqlStatement(database, 20)

    suspend fun insertMentions(mentions: List<EntityMentionEntity>) {
        CoroutinesRoom.execute(database, true) { insertAdapter.insert(mentions) }
    }

    suspend fun deleteMentions(bookId: Long) {
        database.runUpdate(deleteByBook, bookId)
    }
}
