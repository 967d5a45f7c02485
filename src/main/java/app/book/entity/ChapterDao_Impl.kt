/*
 * Serves chapter reads, writes and full-text searches through the helpers of DaoQueries.
 * boundQuery binds the values in placeholder order, queryOne runs the read off the main thread and
 * releases the query, and runUpdate runs a shared statement in a transaction. Rows become
 * ChapterEntity by column name, or ChapterSearchRow by column position in SEARCH_FROM.
 * observeForBook returns a Flow that re-runs its query whenever the chapters table changes.
 */
package app.book.entity

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query as runQuery
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteQuery
import kotlinx.coroutines.flow.Flow

/** Room's implementation of ChapterDao, over the chapters table and its chapters_fts index. */
class ChapterDao_Impl(private val database: RoomDatabase) : ChapterDao {
    /**
     * One insertion adapter serves both insertAll and insertChapter. The shared statements are
     * bound in placeholder order: the book id, then for deleteFrom the chapter index.
     */
    private val insertAdapter = EntityInsertion(database, 2)
    private val deleteByBook = SqlStatement(database, 18)
    private val deleteFrom = SqlStatement(database, 19)

    override suspend fun insertAll(chapters: List<ChapterEntity>) {
        CoroutinesRoom.execute(database, true) { insertAdapter.insert(chapters) }
    }

    override suspend fun deleteByBookId(bookId: Long): Int = database.runUpdate(deleteByBook, bookId)

    /**
     * Counts sqlite_master tables named chapters_fts, so the result is 1 when the index table
     * exists and 0 when it does not.
     */
    override suspend fun countFtsTables(): Int =
        database.queryOne(RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='chapters_fts'", 0)) {
            if (it.moveToFirst()) it.getInt(0) else 0
        }

    /**
     * Returns the first column of the first row as an Int, or 0 when the query yields no rows.
     */
    override suspend fun executeRawQuery(query: SupportSQLiteQuery): Int =
        CoroutinesRoom.execute(database, false, null) {
            runQuery(database, query, false, null).use { if (it.moveToFirst()) it.getInt(0) else 0 }
        }

    /**
     * The inherited body runs inside one transaction, so its writes commit or roll back together.
     */
    override suspend fun deleteChapters(bookId: Long): Boolean =
        database.withTransaction { super.deleteChapters(bookId) }

    /**
     * The query is bound once, and each emission re-runs it, in chapterIdx order.
     */
    override fun observeForBook(bookId: Long): Flow<List<ChapterEntity>> {
        val query = boundQuery("SELECT * FROM chapters WHERE bookId = ? ORDER BY chapterIdx ASC", bookId)
        return CoroutinesRoom.createFlow(database, false, arrayOf("chapters")) {
            runQuery(database, query, false, null).use { readChapters(it) }
        }
    }

    override suspend fun searchChapters(query: String, limit: Int): List<ChapterSearchRow> =
        database.queryOne(boundQuery(SEARCH_SQL, query, limit), ::readSearchRows)

    /**
     * Placeholders bind in order as MATCH, bookId, then chapterIdx and LIMIT. For example,
     * maxChapterExclusive 5 searches only the chapters with an index below 5.
     */
    override suspend fun searchChapters(query: String, bookId: Long, maxChapterExclusive: Int, limit: Int): List<ChapterSearchRow> =
        database.queryOne(boundQuery(BOOK_SEARCH_SQL, query, bookId, maxChapterExclusive, limit), ::readSearchRows)

    /**
     * Columns are read by position, in SEARCH_FROM's select order: id, bookId, chapterIdx, href,
     * title (which may be null), textSanitized, textLen, rank.
     */
    private fun readSearchRows(cursor: Cursor): List<ChapterSearchRow> {
        val rows = ArrayList<ChapterSearchRow>(cursor.count)
        while (cursor.moveToNext()) {
            rows.add(
                ChapterSearchRow(
                    cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), cursor.getString(3),
                    if (cursor.isNull(4)) null else cursor.getString(4), cursor.getString(5),
                    cursor.getInt(6), cursor.getDouble(7)
                )
            )
        }
        return rows
    }

    override suspend fun getById(id: Long): ChapterEntity? {
        return database.queryOne(boundQuery("SELECT * FROM chapters WHERE id = ?", id)) { readChapters(it).firstOrNull() }
    }

    override suspend fun getChapters(bookId: Long): List<ChapterEntity> {
        return database.queryOne(boundQuery("SELECT * FROM chapters WHERE bookId = ? ORDER BY chapterIdx ASC", bookId), ::readChapters)
    }

    override suspend fun getChapterByIndex(bookId: Long, chapterIdx: Int): ChapterEntity? {
        val query = boundQuery("SELECT * FROM chapters WHERE bookId = ? AND chapterIdx = ?", bookId, chapterIdx)
        return database.queryOne(query) { readChapters(it).firstOrNull() }
    }

    override suspend fun countChapters(bookId: Long): Int {
        return database.queryOne(boundQuery("SELECT COUNT(*) FROM chapters WHERE bookId = ?", bookId)) { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    override suspend fun insertChapter(chapter: ChapterEntity) {
        CoroutinesRoom.execute(database, true) { insertAdapter.insert(chapter) }
    }

    override suspend fun deleteChapterAt(bookId: Long, chapterIdx: Int) {
        database.runUpdate(deleteFrom, bookId, chapterIdx)
    }

    /**
     * Column indexes are looked up by name, because these queries use SELECT *. A missing column
     * throws.
     */
    private fun readChapters(cursor: Cursor): List<ChapterEntity> {
        val id = getColumnIndexOrThrow(cursor, "id")
        val bookId = getColumnIndexOrThrow(cursor, "bookId")
        val chapterIdx = getColumnIndexOrThrow(cursor, "chapterIdx")
        val href = getColumnIndexOrThrow(cursor, "href")
        val title = getColumnIndexOrThrow(cursor, "title")
        val text = getColumnIndexOrThrow(cursor, "textSanitized")
        val textLen = getColumnIndexOrThrow(cursor, "textLen")
        val createdAt = getColumnIndexOrThrow(cursor, "createdAt")
        val chapters = ArrayList<ChapterEntity>(cursor.count)
        while (cursor.moveToNext()) {
            chapters.add(
                ChapterEntity(
                    cursor.getLong(id), cursor.getLong(bookId), cursor.getInt(chapterIdx), cursor.getString(href),
                    if (cursor.isNull(title)) null else cursor.getString(title), cursor.getString(text),
                    cursor.getInt(textLen), cursor.getLong(createdAt)
                )
            )
        }
        return chapters
    }

    /**
     * offsets() gives four integers per match, separated by spaces, so spaces plus one, divided by
     * 4, is the match count. Negating it makes ascending order put the most matches first. For
     * example, "0 0 5 3 0 0 20 3" has 7 spaces, so 8 integers, 2 matches and rank -2.0.
     */
    private companion object {
        /** The matching chapters with their rank; each search adds its own WHERE, order and limit. */
        const val SEARCH_FROM = """
        SELECT c.id, c.bookId, c.chapterIdx, c.href, c.title, c.textSanitized, c.textLen,
               -((length(offsets(chapters_fts)) - length(replace(offsets(chapters_fts), ' ', '')) + 1) / 4.0) AS rank
        FROM chapters_fts
        JOIN chapters c ON c.id = chapters_fts.rowid
        WHERE chapters_fts MATCH ?"""
        /**
         * Chapters with equal rank fall back to book id and then chapter index order, so results
         * come out in a stable order.
         */
        const val SEARCH_SQL = "$SEARCH_FROM ORDER BY rank ASC, c.bookId ASC, c.chapterIdx ASC LIMIT ?"
        const val BOOK_SEARCH_SQL = "$SEARCH_FROM AND c.bookId = ? AND c.chapterIdx < ? ORDER BY rank ASC, c.chapterIdx ASC LIMIT ?"
    }
}
