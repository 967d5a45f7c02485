package app.book.entity

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.query as runQuery
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

// The queries and writes that the repositories call on the generated DAOs, each run through the
// DAO's own statements and callables.

/** Runs the write in a transaction, as Room's generated DAOs do, so that the observed queries hear of it. */
internal suspend fun <R> RoomDatabase.write(block: () -> R): R = CoroutinesRoom.execute(this, true, Callable { runInTransaction(Callable(block)) })

/** Binds the values to the statement's placeholders in order and runs it in a transaction. */
internal suspend fun RoomDatabase.runUpdate(statement: SharedSQLiteStatement, vararg values: Any?): Int =
    write {
        val compiled = statement.acquire()
        try {
            EntityInsertion.bindAll(compiled, *values)
            compiled.executeUpdateDelete()
        } finally {
            statement.release(compiled)
        }
    }

/** A query with its values bound to the placeholders in order. */
internal fun boundQuery(sql: String, vararg values: Any?): RoomSQLiteQuery =
    RoomSQLiteQuery.acquire(sql, values.size).also { EntityInsertion.bindAll(it, *values) }

/** Runs one read off the main thread, then closes the cursor and releases the query. */
internal suspend fun <R> RoomDatabase.queryOne(query: RoomSQLiteQuery, read: (Cursor) -> R): R =
    CoroutinesRoom.execute(this, false, null) {
        try {
            runQuery(this, query, false, null).use(read)
        } finally {
            query.release()
        }
    }

@Suppress("UNCHECKED_CAST")
internal suspend fun <T> RoomDatabase.read(callable: Callable<*>): T =
    CoroutinesRoom.execute(this, false, CancellationSignal(), callable as Callable<T>)

// reading_sessions

suspend fun DaoProvider.updateSession(endTime: Long, summaryTitle: String, summary: String?, sessionId: Long) {
    CoroutinesRoom.execute(database, true, MixedUpdateTask(this, endTime, summaryTitle, summary, sessionId))
}

suspend fun DaoProvider.updateSessionText(endCfi: String, sessionText: String, sessionId: Long) {
    CoroutinesRoom.execute(database, true, NamedUpdateCallable(this, endCfi, sessionText, sessionId, 1))
}

suspend fun DaoProvider.getSessionById(id: Long): SessionEntity? =
    database.read(SessionQueryCallable(this, boundQuery("SELECT * FROM reading_sessions WHERE id = ?", id), 1))

suspend fun DaoProvider.getUnsummarizedSessions(bookId: Long): List<SessionEntity> =
    database.read(SessionQueryCallable(this, boundQuery(
        "SELECT * FROM reading_sessions WHERE bookId = ? AND summary IS NULL ORDER BY startTime ASC", bookId), 0))

/** The book's latest sessions, newest first. */
suspend fun DaoProvider.getRecentSessions(bookId: Long, limit: Int): List<SessionEntity> =
    database.read(SessionQueryCallable(this, boundQuery(
        "SELECT * FROM reading_sessions WHERE bookId = ? ORDER BY startTime DESC LIMIT ?", bookId, limit), 0))

suspend fun DaoProvider.insert(session: SessionEntity): Long =
    database.write { insertAdapter.insertAndReturnId(session) }

suspend fun DaoProvider.getSummarizedSessions(bookId: Long, limit: Int): List<SessionEntity> =
    database.read(SessionQueryCallable(this, boundQuery(
        "SELECT * FROM reading_sessions WHERE bookId = ? AND summary IS NOT NULL ORDER BY startTime DESC LIMIT ?",
        bookId, limit), 0))

/** Summaries of the other books of a series that mention the query, newest first. */
suspend fun DaoProvider.getRelatedSummaries(seriesId: String, currentBookId: Long, query: String, limit: Int): List<SessionEntity> =
    database.read(SessionQueryCallable(this, boundQuery(
        "SELECT s.* FROM reading_sessions s JOIN books b ON b.id = s.bookId WHERE b.seriesId = ? AND s.bookId != ? " +
            "AND s.summary IS NOT NULL AND s.summary LIKE '%' || ? || '%' ORDER BY s.startTime DESC LIMIT ?",
        seriesId, currentBookId, query, limit), 0))

/** Sets the session's end time, leaving its recall as it is. */
suspend fun DaoProvider.closeSession(sessionId: Long, endTime: Long) {
    database.write {
        database.compileStatement("UPDATE reading_sessions SET endTime = ? WHERE id = ?").use { statement ->
            EntityInsertion.bindAll(statement, endTime, sessionId)
            statement.executeUpdateDelete()
        }
    }
}

suspend fun DaoProvider.deleteById(id: Long) {
    CoroutinesRoom.execute(database, true, SessionUpdateCallable(this, id, 0))
}

suspend fun DaoProvider.deleteSessionsForBook(bookId: Long) {
    CoroutinesRoom.execute(database, true, SessionUpdateCallable(this, bookId, 1))
}

// pending_recalls

suspend fun QuoteDao.getCount(): Int =
    database.read(QuoteQueryCallable(this, boundQuery("SELECT COUNT(*) FROM pending_recalls"), 2))

/** Every pending recall, oldest first. */
suspend fun QuoteDao.getAll(): List<PendingRecallEntity> =
    database.read(QuoteQueryCallable(this, boundQuery("SELECT * FROM pending_recalls ORDER BY createdAt ASC"), 0))

suspend fun QuoteDao.insert(recall: PendingRecallEntity): Long =
    database.write { insertAdapter.insertAndReturnId(recall) }

/** Returns how many pending recalls the book had. */
suspend fun QuoteDao.deleteByBookId(bookId: Long): Int =
    CoroutinesRoom.execute(database, true, QuoteCallable(this, bookId, 1)) as Int

suspend fun QuoteDao.deleteById(id: Long) {
    CoroutinesRoom.execute(database, true, QuoteCallable(this, id, 0))
}

// series and series_aliases

suspend fun SeriesDao.insertSeries(series: SeriesEntity): Long =
    database.write { insertAdapter.insertAndReturnId(series) }

suspend fun SeriesDao.findSeries(seriesKey: String): SeriesEntity? =
    database.read(SeriesQueryCallable(this, boundQuery("SELECT * FROM series WHERE series_key = ?", seriesKey), 0))

suspend fun SeriesDao.findById(id: Long): SeriesEntity? =
    database.read(SeriesQueryCallable(this, boundQuery("SELECT * FROM series WHERE id = ?", id), 1))

suspend fun SeriesDao.updateSeriesName(id: Long, name: String, key: String) {
    CoroutinesRoom.execute(database, true, NamedUpdateCallable(this, name, key, id, 0))
}

/** An alias that the series already has is kept as it is. */
suspend fun BookDao.insertAlias(alias: SeriesAliasEntity) {
    database.write { insertAdapter.insert(alias) }
}

suspend fun BookDao.findSeriesByAlias(aliasKey: String): SeriesEntity? =
    database.read(SeriesQueryCallable(database.getImportBatchDao(), boundQuery(
        "SELECT s.* FROM series s JOIN series_aliases a ON a.series_id = s.id WHERE a.alias_key = ? ORDER BY a.id LIMIT 1",
        aliasKey), 0))

// import_batches

suspend fun ImportDaos.recordBatchImport(batchId: Long, status: String?, errorMessage: String?, time: Long) {
    CoroutinesRoom.execute(database, true, KeyedUpdateTask(this, status, time, errorMessage, batchId))
}

// highlights

/** The book's highlights that are not deleted, oldest first, again after each change. */
fun HighlightDao.observeByBookId(bookId: Long): Flow<List<HighlightEntity>> {
    val query = boundQuery("SELECT * FROM highlights WHERE bookId = ? AND deletedAt IS NULL ORDER BY createdAt ASC", bookId)
    @Suppress("UNCHECKED_CAST")
    return CoroutinesRoom.createFlow(database, false, arrayOf("highlights"), HighlightQueryCallable(this, query, 0) as Callable<List<HighlightEntity>>)
}

/** Every highlight, the deleted ones (tombstones) too. */
suspend fun HighlightDao.getAll(): List<HighlightEntity> = database.read(HighlightQueryCallable(this, boundQuery("SELECT * FROM highlights"), 0))

/** Writes the highlight over the row with its id. */
suspend fun HighlightDao.update(highlight: HighlightEntity) {
    database.write { updateAdapter.handle(highlight) }
}

/** A second highlight with the same uuid throws SQLiteConstraintException. */
suspend fun HighlightDao.insert(highlight: HighlightEntity): Long =
    database.write { insertAdapter.insertAndReturnId(highlight) }

/** Marks the highlight with this id deleted at dirtySince. */
suspend fun HighlightDao.markDirty(id: Long, dirtySince: Long, updatedAt: Long) {
    database.runUpdate(deleteAdapter, dirtySince, updatedAt, id)
}

/** Marks every highlight of the book deleted at dirtySince (the book is being deleted). */
suspend fun HighlightDao.markRestorePending(bookId: Long, dirtySince: Long, updatedAt: Long) {
    database.runUpdate(setFlagAdapter, dirtySince, updatedAt, bookId)
}

/** Purges the tombstones deleted and last changed before the cutoff. */
suspend fun HighlightDao.deleteTombstonesBefore(cutoff: Long) {
    database.runUpdate(clearAdapter, cutoff, cutoff)
}

// books

/** Inserts the book, or replaces the row of a book saved again; returns its id. */
suspend fun BookDaos.insertBook(book: BookEntity): Long =
    CoroutinesRoom.execute(database, true, InsertOrDeleteTask(this, book, 0)) as Long

suspend fun BookDaos.countBooks(): Int =
    database.read(BookQueryTask(this, boundQuery("SELECT COUNT(*) FROM books"), 11))

suspend fun BookDaos.countBooksMissingUid(): Int =
    database.read(BookQueryTask(this, boundQuery("SELECT COUNT(*) FROM books WHERE book_uid IS NULL OR book_uid = ''"), 4))

/** Up to limit books without a UID, oldest first. */
suspend fun BookDaos.getBooksMissingUid(limit: Int): List<BookEntity> =
    database.read(BookQueryTask(this, boundQuery("SELECT * FROM books WHERE book_uid IS NULL OR book_uid = '' ORDER BY id ASC LIMIT ?", limit), 9))

suspend fun BookDaos.updateBookUid(uid: String, id: Long) {
    CoroutinesRoom.execute(database, true, StringLongUpdateTask(this, uid, id, 2))
}

suspend fun BookDaos.getBook(id: Long): BookEntity? =
    database.read(BookQueryTask(this, boundQuery("SELECT * FROM books WHERE id = ?", id), 1))

/** Every book, newest first. */
suspend fun BookDaos.getAllBooks(): List<BookEntity> =
    database.read(BookQueryTask(this, boundQuery("SELECT * FROM books ORDER BY addedTime DESC"), 3))

suspend fun BookDaos.getPendingSeriesLookupBooks(): List<BookEntity> =
    database.read(BookQueryTask(this, boundQuery("SELECT * FROM books WHERE pendingSeriesLookup = 1 ORDER BY addedTime ASC"), 3))

/** The books of the series before seriesIndex (any other book when it is null), the nearest first. */
suspend fun BookDaos.getSeriesSiblings(seriesId: String, excludeBookId: Long, seriesIndex: Float?, limit: Int): List<BookEntity> =
    database.read(BookQueryTask(this, boundQuery(
        "SELECT * FROM books WHERE seriesId = ? AND id != ? AND (? IS NULL OR seriesIndex < ?) ORDER BY seriesIndex DESC LIMIT ?",
        seriesId, excludeBookId, seriesIndex, seriesIndex, limit), 5))

suspend fun BookDaos.findByImportKey(importKey: String): BookEntity? =
    database.read(BookQueryTask(this, boundQuery("SELECT * FROM books WHERE importKey = ?", importKey), 8))

suspend fun BookDaos.findByEpubHash(epubHash: String): List<BookEntity> =
    database.read(BookQueryTask(this, boundQuery("SELECT * FROM books WHERE epub_hash = ? ORDER BY id ASC", epubHash), 7))

suspend fun BookDaos.findIdByImportKey(importKey: String): Long? =
    database.read(BookQueryTask(this, boundQuery("SELECT id FROM books WHERE importKey = ?", importKey), 2))

suspend fun BookDaos.setPendingSeriesLookup(id: Long, pending: Boolean) {
    CoroutinesRoom.execute(database, true, FlagUpdateTask(this, pending, id))
}

suspend fun BookDaos.deleteBook(id: Long) {
    database.runUpdate(deleteBook, id)
}

/** Sets the chapter index status of the book: its status, chapters indexed and total. */
suspend fun BookDaos.updateReadingProgress(bookId: Long, status: String, indexedChapters: Int, totalChapters: Int, time: Long) {
    CoroutinesRoom.execute(database, true, LocationProgressUpdate(this, status, indexedChapters, totalChapters, time, bookId))
}

suspend fun BookDaos.updateLayoutPreferences(bookId: Long, layoutJson: String?) {
    CoroutinesRoom.execute(database, true, StringLongUpdateTask(this, layoutJson, bookId, 1))
}

/** Stores the book's last reading position; the read and progress times become time. */
suspend fun BookDaos.scheduleBackup(bookId: Long, locatorJson: String?, time: Long) {
    CoroutinesRoom.execute(database, true, TimestampUpdateTask(this, locatorJson, time, bookId))
}

/** Stores the book's last recall: its locator and summary, at time. */
suspend fun BookDaos.updateRecallState(bookId: Long, recallLocator: String?, recallSummary: String?, time: Long) {
    CoroutinesRoom.execute(database, true, MixedUpdateTask(this, recallLocator, recallSummary, time, bookId))
}

/** Stores the book's reading and recall state as a whole, as another device's sync slot gives it. */
suspend fun BookDaos.updateSyncedProgress(bookId: Long, lastLocation: String?, lastReadTime: Long?, lastRecallLocator: String?,
        lastRecallSummary: String?, lastRecallTime: Long?, progressUpdatedAt: Long) {
    CoroutinesRoom.execute(database, true, ReadingProgressUpdate(this, lastLocation, lastReadTime, lastRecallLocator, lastRecallSummary, lastRecallTime, progressUpdatedAt, bookId))
}

/** Stores [filePath] as the book's file path, and nothing else (ItemDeleteJob). */
suspend fun BookDaos.updateFilePath(filePath: String, id: Long) {
    runStatement("UPDATE books SET filePath = ? WHERE id = ?", filePath, id)
}

/** Points the book at its file again: the document URI and the path, changed at time. */
suspend fun BookDaos.updateBookSource(bookId: Long, fileUri: String?, filePath: String?, time: Long) {
    runStatement("UPDATE books SET fileUri = ?, filePath = ?, progress_updated_at = ? WHERE id = ?", fileUri, filePath.orEmpty(), time, bookId)
}

/** Compiles [sql], binds the values to its placeholders in order and runs it in a transaction. */
private suspend fun BookDaos.runStatement(sql: String, vararg values: Any?) {
    database.write {
        database.compileStatement(sql).use { statement ->
            EntityInsertion.bindAll(statement, *values)
            statement.executeUpdateDelete()
        }
    }
}

suspend fun BookDaos.updateFileLocation(filePath: String, fileUri: String?, storageType: String, coverPath: String?, id: Long) {
    CoroutinesRoom.execute(database, true, MetadataUpdateTask(this, filePath, fileUri, storageType, coverPath, id))
}

// import_batches

suspend fun ImportDaos.insertBatch(batch: BatchImportEntity): Long =
    database.write { entityInsertion.insertAndReturnId(batch) }

suspend fun ImportDaos.getBatch(id: Long): BatchImportEntity? =
    database.read(ImportBatchLoader(this, boundQuery("SELECT * FROM import_batches WHERE id = ?", id), 0))

/** The newest batch, again after each change. */
fun ImportDaos.observeLatestBatch(): Flow<BatchImportEntity?> {
    @Suppress("UNCHECKED_CAST")
    val loader = ImportBatchLoader(this, boundQuery("SELECT * FROM import_batches ORDER BY id DESC LIMIT 1"), 1) as Callable<BatchImportEntity?>
    return CoroutinesRoom.createFlow(database, false, arrayOf("import_batches"), loader)
}

suspend fun ImportDaos.attachWork(batchId: Long, workId: String, payloadPath: String, time: Long) {
    CoroutinesRoom.execute(database, true, KeyedUpdateTask(this, workId, payloadPath, time, batchId))
}

suspend fun ImportDaos.updateProgress(batchId: Long, status: String, processed: Int, failed: Int, lastIndex: Int, lastError: String?, time: Long) {
    CoroutinesRoom.execute(database, true, ImportBatchProgressUpdate(this, status, processed, failed, lastIndex, 0, 0, lastError, time, batchId))
}

/** Deletes the finished batches that finished before the cutoff. */
suspend fun ImportDaos.deleteBatchesBefore(cutoff: Long) {
    database.runUpdate(deleteOldBatches, cutoff)
}
