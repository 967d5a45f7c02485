/*
 * Wraps the session DAO and the pending recall DAO, mapping session rows to ReadingSession models
 * on every read. A session is opened by startSession or createSession, which return the inserted
 * id. It is later closed either by saveSession, which writes a title and recall, or by
 * markForRetry or markSessionEnded, which close it without a recall. Only saveSession marks the
 * backup store dirty. addPendingRecall keeps one pending recall per book by deleting the book's
 * earlier row before inserting.
 */
package app.repo

import app.book.entity.DaoProvider
import app.book.entity.PendingRecallEntity
import app.book.entity.SessionEntity
import app.book.entity.QuoteDao
import app.book.entity.deleteByBookId
import app.book.entity.deleteById
import app.book.entity.deleteSessionsForBook
import app.book.entity.closeSession
import app.book.entity.getAll
import app.book.entity.getCount
import app.book.entity.getRecentSessions
import app.book.entity.getRelatedSummaries
import app.book.entity.getSessionById
import app.book.entity.getSummarizedSessions
import app.book.entity.getUnsummarizedSessions
import app.book.entity.insert
import app.book.entity.updateSession
import app.session2.BackupStateStore

/**
 * Holds no state of its own; every call goes straight to a DAO or to the backup store.
 */
class ReadingSessionRepository(
    internal val sessionDao: DaoProvider,
    val pendingRecallDao: QuoteDao,
    private val backupPreferences: BackupStateStore
) {
    
    /**
     * Updates the existing row by sessionId rather than inserting. A null title is stored as an
     * empty string, while a null recall is passed through unchanged.
     */
    suspend fun saveSession(sessionId: Long, endTime: Long, title: String? = "", recall: String? = null) {
        sessionDao.updateSession(endTime, title.orEmpty(), recall, sessionId)
        // The dirty flag is set only after the update call returns, so a throwing update leaves
        // the flag unchanged.
        backupPreferences.markBackupDirty()
    }

    /** Opens a reading session of the book at startCfi and returns its id. */
    suspend fun startSession(bookId: Long, startCfi: String, startTime: Long): Long =
        sessionDao.insert(SessionEntity(0, bookId, startCfi, startCfi, startTime, null, null, null, null, null))

    /** Saves [session] as a new reading session and returns its id. */
    suspend fun createSession(session: SessionEntity): Long = sessionDao.insert(session)

    /** Saves a session of the book between two places, started now, with its text. */
    suspend fun createSession(bookId: Long, startCfi: String, endCfi: String, contextText: String): Long =
        createSession(SessionEntity(bookId = bookId, startCfi = startCfi, endCfi = endCfi, startTime = System.currentTimeMillis(), sessionText = contextText))

    suspend fun getRecentSessions(bookId: Long, limit: Int): List<ReadingSession> =
        sessionDao.getRecentSessions(bookId, limit).map { it.toModel() }

    suspend fun getSession(sessionId: Long): ReadingSession? {
        return sessionDao.getSessionById(sessionId)?.toModel()
    }

    suspend fun getUnsummarizedSessions(bookId: Long): List<ReadingSession> {
        return sessionDao.getUnsummarizedSessions(bookId).map { it.toModel() }
    }

    suspend fun getSummarizedSessions(bookId: Long, limit: Int): List<ReadingSession> {
        return sessionDao.getSummarizedSessions(bookId, limit).map { it.toModel() }
    }

    suspend fun getRelatedSummaries(seriesId: String, currentBookId: Long, query: String, limit: Int): List<ReadingSession> {
        return sessionDao.getRelatedSummaries(seriesId, currentBookId, query, limit).map { it.toModel() }
    }

    suspend fun deleteSession(bookId: Long) {
        sessionDao.deleteById(bookId)
    }

    suspend fun deleteSessionsForBook(bookId: Long) {
        sessionDao.deleteSessionsForBook(bookId)
    }

    suspend fun hasPendingRecalls(): Boolean {
        // True when the recall table holds any row at all, whatever the book.
        return pendingRecallDao.getCount() > 0
    }

    // Replaces any pending recall of the book; returns whether one existed before
    suspend fun addPendingRecall(sessionId: Long, bookId: Long, bookTitle: String, bookAuthor: String, sessionText: String): Boolean {
        // Counting the deleted rows gives the result. For example, a second call for book 7
        // deletes 1 row and returns true, while a first call deletes 0 and returns false.
        val existed = pendingRecallDao.deleteByBookId(bookId) > 0
        pendingRecallDao.insert(
            PendingRecallEntity(
                sessionId = sessionId,
                bookId = bookId,
                bookTitle = bookTitle,
                bookAuthor = bookAuthor,
                sessionText = sessionText,
                createdAt = System.currentTimeMillis()
            )
        )
        // The insert above always runs, so the book has a fresh recall whichever value is
        // returned.
        return existed
    }

    suspend fun getPendingRecalls(): List<PendingRecallEntity> = pendingRecallDao.getAll()

    /**
     * Loads every pending recall and filters in memory. It returns the first one for the book, or
     * null when there is none.
     */
    suspend fun getPendingRecall(bookId: Long): PendingRecallEntity? = getPendingRecalls().firstOrNull { it.bookId == bookId }

    /** Closes the session at time, left without a recall, so a later pass summarizes it. */
    suspend fun markForRetry(sessionId: Long, time: Long) {
        sessionDao.closeSession(sessionId, time)
    }

    /**
     * Has the same effect as markForRetry: the session is closed at endTime and no recall is
     * written.
     */
    suspend fun markSessionEnded(sessionId: Long, endTime: Long) = markForRetry(sessionId, endTime)

    /**
     * The id is passed to the recall DAO, so it names a pending recall row, not a session.
     */
    suspend fun deletePendingRecall(id: Long) {
        pendingRecallDao.deleteById(id)
    }
}
