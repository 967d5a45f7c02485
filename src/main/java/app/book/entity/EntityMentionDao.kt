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

    /** The book's most mentioned names, at most [limit], the most mentioned first. */
    suspend fun getTopEntityMentions(bookId: Long, limit: Int): List<EntityMentionEntity> {
        val query = boundQuery("SELECT * FROM entity_mentions WHERE bookId = ? ORDER BY mentionCount DESC, name ASC LIMIT ?", bookId, limit)
        return database.queryOne(query) { cursor ->
            val mentions = ArrayList<EntityMentionEntity>(cursor.count)
            while (cursor.moveToNext()) {
                mentions.add(EntityMentionEntity(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                    cursor.getInt(3), cursor.getInt(4), cursor.getInt(5)))
            }
            mentions
        }
    }
}
