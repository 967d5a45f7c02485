package app.book.entity

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import kotlinx.coroutines.flow.Flow

@Dao
interface ChapterDao {
    @Insert
    suspend fun insertAll(chapters: List<ChapterEntity>)

    @Query("DELETE FROM chapters WHERE bookId = :bookId")
    suspend fun deleteByBookId(bookId: Long): Int

    @Query("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='chapters_fts'")
    suspend fun countFtsTables(): Int

    @RawQuery
    suspend fun executeRawQuery(query: SupportSQLiteQuery): Int

    @Transaction
    suspend fun deleteChapters(bookId: Long): Boolean {
        return try {
            deleteByBookId(bookId)
            true
        } catch (e: Exception) {
            // FTS sync trigger may be corrupted, try to rebuild FTS and retry
            android.util.Log.w("ChapterDao", "Delete failed (likely FTS trigger issue), attempting FTS rebuild", e)
            try {
                // Check if FTS table exists before attempting to rebuild
                val ftsExists = try {
                    // If this lookup itself fails, the table is treated as missing, so no rebuild
                    // is attempted.
                    countFtsTables() > 0
                } catch (e: Exception) {
                    android.util.Log.w("ChapterDao", "Could not check FTS table existence", e)
                    false
                }

                if (!ftsExists) {
                    android.util.Log.e("ChapterDao", "FTS table 'chapters_fts' missing - needs migration/repair")
                    return false
                }

                // Rebuild FTS index
                executeRawQuery(SimpleSQLiteQuery("INSERT INTO chapters_fts(chapters_fts) VALUES('rebuild')"))
                android.util.Log.i("ChapterDao", "FTS rebuild complete, retrying delete")
                // Only one retry; a second failure lands in the outer catch and returns false.
                deleteByBookId(bookId)
                return true
            } catch (e2: Exception) {
                android.util.Log.e("ChapterDao", "Delete still failed after FTS rebuild", e2)
                android.util.Log.e("ChapterDao", "Could not delete chapters for book $bookId - FTS may be corrupt. Index will need manual rebuild or app data clear.")
                return false
            }
        }
    }

    @Query("SELECT * FROM chapters WHERE bookId = :bookId ORDER BY chapterIdx ASC")
    fun observeForBook(bookId: Long): Flow<List<ChapterEntity>>

    /**
     * Aliases must match ChapterSearchRow's column names exactly. Lower rank sorts first: FTS4 has
     * no rank column, so rank is minus the number of matched terms, counted from offsets() (four
     * numbers a match). Book and chapter order break ties so result order is stable. The query
     * goes straight to MATCH, so malformed FTS syntax throws here.
     */
    @Query("""
        SELECT c.id, c.bookId, c.chapterIdx, c.href, c.title, c.textSanitized, c.textLen,
               -((length(offsets(chapters_fts)) - length(replace(offsets(chapters_fts), ' ', '')) + 1) / 4.0) AS rank
        FROM chapters_fts
        JOIN chapters c ON c.id = chapters_fts.rowid
        WHERE chapters_fts MATCH :query
        ORDER BY rank ASC, c.bookId ASC, c.chapterIdx ASC
        LIMIT :limit
    """)
    suspend fun searchChapters(query: String, limit: Int): List<ChapterSearchRow>

    /** The same search within one book, in its chapters before [maxChapterExclusive]. */
    @Query("""
        SELECT c.id, c.bookId, c.chapterIdx, c.href, c.title, c.textSanitized, c.textLen,
               -((length(offsets(chapters_fts)) - length(replace(offsets(chapters_fts), ' ', '')) + 1) / 4.0) AS rank
        FROM chapters_fts
        JOIN chapters c ON c.id = chapters_fts.rowid
        WHERE chapters_fts MATCH :query AND c.bookId = :bookId AND c.chapterIdx < :maxChapterExclusive
        ORDER BY rank ASC, c.chapterIdx ASC
        LIMIT :limit
    """)
    suspend fun searchChapters(query: String, bookId: Long, maxChapterExclusive: Int, limit: Int): List<ChapterSearchRow>

    @Query("SELECT * FROM chapters WHERE id = :id")
    suspend fun getById(id: Long): ChapterEntity?

    @Query("SELECT * FROM chapters WHERE bookId = :bookId ORDER BY chapterIdx ASC")
    suspend fun getChapters(bookId: Long): List<ChapterEntity>

    suspend fun loadChapters(bookId: Long): List<ChapterEntity> = getChapters(bookId)

    @Query("SELECT * FROM chapters WHERE bookId = :bookId AND chapterIdx = :chapterIdx")
    suspend fun getChapterByIndex(bookId: Long, chapterIdx: Int): ChapterEntity?

    @Query("SELECT COUNT(*) FROM chapters WHERE bookId = :bookId")
    suspend fun countChapters(bookId: Long): Int

    @Insert
    suspend fun insertChapter(chapter: ChapterEntity)

    /** Deletes the chapter at chapterIdx and every later one of the book. */
    @Query("DELETE FROM chapters WHERE bookId = :bookId AND chapterIdx >= :chapterIdx")
    suspend fun deleteChapterAt(bookId: Long, chapterIdx: Int)
}
