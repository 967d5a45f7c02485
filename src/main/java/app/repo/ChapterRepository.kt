/*
 * Wraps ChapterDao and EntityMentionDao for one book's chapters and entity mentions, returning DAO
 * entities and rows without mapping. Nearly every method forwards to a single DAO call.
 * replaceEntityMentions is the exception: it deletes first, then inserts.
 */
package app.repo

import app.book.entity.ChapterDao
import app.book.entity.ChapterEntity
import app.book.entity.ChapterSearchRow
import app.book.entity.EntityMentionDao
import app.book.entity.EntityMentionEntity

class ChapterRepository(
    private val chapterDao: ChapterDao,
    private val entityMentionDao: EntityMentionDao
) {

    suspend fun getChapters(bookId: Long): List<ChapterEntity> {
        return chapterDao.getChapters(bookId)
    }

    suspend fun loadChapters(bookId: Long): List<ChapterEntity> {
        return chapterDao.loadChapters(bookId)
    }

    suspend fun getChapterByIndex(bookId: Long, chapterIdx: Int): ChapterEntity? {
        return chapterDao.getChapterByIndex(bookId, chapterIdx)
    }

    /**
     * Returns the DAO's Boolean unchanged.
     */
    suspend fun deleteChapters(bookId: Long): Boolean = chapterDao.deleteChapters(bookId)

    /** The book's chapters before [maxChapterExclusive] that match the FTS expression, best first. */
    suspend fun searchChapters(expression: String, bookId: Long, maxChapterExclusive: Int, limit: Int): List<ChapterSearchRow> =
        chapterDao.searchChapters(expression, bookId, maxChapterExclusive, limit)

    /**
     * Ordering and the cap on the number of rows come from the DAO query.
     */
    suspend fun getTopEntityMentions(bookId: Long, limit: Int): List<EntityMentionEntity> =
        entityMentionDao.getTopEntityMentions(bookId, limit)

    suspend fun countChapters(bookId: Long): Int {
        return chapterDao.countChapters(bookId)
    }

    suspend fun insertChapter(chapter: ChapterEntity) {
        chapterDao.insertChapter(chapter)
    }

    suspend fun deleteChapterAt(bookId: Long, chapterIdx: Int) {
        chapterDao.deleteChapterAt(bookId, chapterIdx)
    }

    /**
     * Deleting first lets the new list replace all earlier mentions for bookId, and an empty list
     * simply clears them. The mentions are inserted as given, and their own book ids are not
     * checked against bookId.
     */
    suspend fun replaceEntityMentions(bookId: Long, mentions: List<EntityMentionEntity>) {
        entityMentionDao.deleteMentions(bookId)
        // Skips the insert call when there is nothing to add; the deletion above has already run.
        if (mentions.isNotEmpty()) {
            entityMentionDao.insertMentions(mentions)
        }
    }
}
