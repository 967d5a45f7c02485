/*
 * Runs one prepared Room query against the app database and turns its rows into plain Java values.
 * call() switches on queryType and runs the branch for that number. Seven of the branches build
 * BookEntity rows, either as a list of every row or as the first row only. Others return a count,
 * a nullable Long, a nullable String or a list of BookUidRow. Every branch closes its cursor in a
 * finally block, and every branch except type 0 then releases the query. For type 0 the query
 * stays held until finalize() releases it when the task is collected.
 */
package app.book.entity;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;
import com.renvalor.reader.data.db.AppDatabase_Impl;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs one read against the app database and maps the result to plain objects. The work is chosen
 * by queryType in call(): a list of BookEntity rows, a single BookEntity, a scalar count, a
 * nullable Long or String, or a list of BookUidRow. The result type is set only by queryType, so
 * the caller must cast call()'s Object to the type that matches the number it passed.
 */
public final class BookQueryTask implements Callable<Object> {
    /**
     * Selects the branch in call() and, for type 0, the release path in finalize(); any value
     * outside 0 to 11 falls to the default list branch.
     */
    public final int queryType;
    /**
     * Holder whose own database field supplies the AppDatabase_Impl that each branch passes to
     * DBUtil.query; it is read afresh on each run, not cached here.
     */
    public final BookDaos database;
    /**
     * The single prepared statement, with whatever arguments were bound before construction; every
     * branch runs this same object, so the task carries exactly one query.
     */
    public final RoomSQLiteQuery query;

    /**
     * Only stores its three arguments; no database work happens until call() runs on whatever
     * thread the caller submits the Callable to.
     */
    public BookQueryTask(BookDaos database, RoomSQLiteQuery query, int queryType) {
        this.queryType = queryType;
        this.database = database;
        this.query = query;
    }

    /**
     * Used by type 3: runs the query and maps every row, in cursor order, to a BookEntity; an
     * empty result gives an empty list, never null.
     */
    private final Object loadBookRows() {
        // Copies the holder's database and the query into locals so the finally block releases the
        // same query object that was run.
        AppDatabase_Impl db = database.database;
        RoomSQLiteQuery query = this.query;
        // The cursor opened here must be closed on every path, which is why all reads below sit
        // inside try with close in finally.
        Cursor cursor = DBUtil.query(db, query, false, null);
        ArrayList<BookEntity> books;
        try {
            // Columns are found by name once, before the loop, so the order of the SELECT's
            // columns does not matter and no name lookup is repeated per row.
            int idColumn = CursorUtil.getColumnIndex(cursor, "id");
            int titleColumn = CursorUtil.getColumnIndex(cursor, "title");
            int authorColumn = CursorUtil.getColumnIndex(cursor, "author");
            int isbnColumn = CursorUtil.getColumnIndex(cursor, "isbn");
            int publisherColumn = CursorUtil.getColumnIndex(cursor, "publisher");
            int publishedYearColumn = CursorUtil.getColumnIndex(cursor, "publishedYear");
            int coverPathColumn = CursorUtil.getColumnIndex(cursor, "coverPath");
            int filePathColumn = CursorUtil.getColumnIndex(cursor, "filePath");
            int fileUriColumn = CursorUtil.getColumnIndex(cursor, "fileUri");
            int storageTypeColumn = CursorUtil.getColumnIndex(cursor, "storageType");
            int calibreBookIdColumn = CursorUtil.getColumnIndex(cursor, "calibreBookId");
            int importKeyColumn = CursorUtil.getColumnIndex(cursor, "importKey");
            // This column and the book_uid and progress_updated_at columns use snake-case names
            // while the rest are camelCase; renaming any column means changing its string in all
            // seven BookEntity mappings in this class.
            int epubHashColumn = CursorUtil.getColumnIndex(cursor, "epub_hash");
            int bookUidColumn = CursorUtil.getColumnIndex(cursor, "book_uid");
            int lastLocationColumn = CursorUtil.getColumnIndex(cursor, "lastLocation");
            int lastReadTimeColumn = CursorUtil.getColumnIndex(cursor, "lastReadTime");
            int addedTimeColumn = CursorUtil.getColumnIndex(cursor, "addedTime");
            int lastRecallLocatorColumn = CursorUtil.getColumnIndex(cursor, "lastRecallLocator");
            int lastRecallSummaryColumn = CursorUtil.getColumnIndex(cursor, "lastRecallSummary");
            int lastRecallTimeColumn = CursorUtil.getColumnIndex(cursor, "lastRecallTime");
            int progressUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "progress_updated_at");
            int aiEnabledColumn = CursorUtil.getColumnIndex(cursor, "aiEnabled");
            int sessionModeColumn = CursorUtil.getColumnIndex(cursor, "sessionMode");
            int seriesIdColumn = CursorUtil.getColumnIndex(cursor, "seriesId");
            int seriesNameColumn = CursorUtil.getColumnIndex(cursor, "seriesName");
            int seriesIndexColumn = CursorUtil.getColumnIndex(cursor, "seriesIndex");
            int pendingSeriesLookupColumn = CursorUtil.getColumnIndex(cursor, "pendingSeriesLookup");
            int layoutSettingsColumn = CursorUtil.getColumnIndex(cursor, "layoutSettings");
            int chapterIndexStatusColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexStatus");
            int chapterIndexProgressColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexProgress");
            int chapterIndexTotalColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexTotal");
            int chapterIndexUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexUpdatedAt");
            // Presizing to the row count avoids growing the list; with zero rows the list is
            // simply empty.
            books = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so each moveToNext visits exactly one row
            // and returns false after the last.
            while (cursor.moveToNext()) {
                // The columns read straight into primitives or without an isNull test, such as id,
                // title and addedTime, are assumed to hold a value in every row.
                long id = cursor.getLong(idColumn);
                String title = cursor.getString(titleColumn);
                String author = cursor.getString(authorColumn);
                // Nullable text columns are tested with isNull first so that a SQL NULL becomes a
                // Java null rather than whatever getString would give.
                String isbn = cursor.isNull(isbnColumn) ? null : cursor.getString(isbnColumn);
                String publisher = cursor.isNull(publisherColumn) ? null : cursor.getString(publisherColumn);
                // Boxed Integer so a missing year stays null; a stored 1999 becomes Integer 1999
                // and a NULL becomes null, never 0.
                Integer publishedYear = cursor.isNull(publishedYearColumn) ? null : Integer.valueOf(cursor.getInt(publishedYearColumn));
                String coverPath = cursor.isNull(coverPathColumn) ? null : cursor.getString(coverPathColumn);
                String filePath = cursor.getString(filePathColumn);
                String fileUri = cursor.isNull(fileUriColumn) ? null : cursor.getString(fileUriColumn);
                String storageType = cursor.getString(storageTypeColumn);
                String calibreBookId = cursor.isNull(calibreBookIdColumn) ? null : cursor.getString(calibreBookIdColumn);
                String importKey = cursor.isNull(importKeyColumn) ? null : cursor.getString(importKeyColumn);
                String epubHash = cursor.isNull(epubHashColumn) ? null : cursor.getString(epubHashColumn);
                String bookUid = cursor.isNull(bookUidColumn) ? null : cursor.getString(bookUidColumn);
                String lastLocation = cursor.isNull(lastLocationColumn) ? null : cursor.getString(lastLocationColumn);
                // Same pattern for nullable integer times: a Long object when present, null when
                // the column is NULL.
                Long lastReadTime = cursor.isNull(lastReadTimeColumn) ? null : Long.valueOf(cursor.getLong(lastReadTimeColumn));
                long addedTime = cursor.getLong(addedTimeColumn);
                String lastRecallLocator = cursor.isNull(lastRecallLocatorColumn) ? null : cursor.getString(lastRecallLocatorColumn);
                String lastRecallSummary = cursor.isNull(lastRecallSummaryColumn) ? null : cursor.getString(lastRecallSummaryColumn);
                Long lastRecallTime = cursor.isNull(lastRecallTimeColumn) ? null : Long.valueOf(cursor.getLong(lastRecallTimeColumn));
                long progressUpdatedAt = cursor.getLong(progressUpdatedAtColumn);
                // SQLite has no boolean type, so flags are stored as integers: 0 gives false,
                // while 1 or any other non-zero value such as 2 gives true.
                boolean aiEnabled = cursor.getInt(aiEnabledColumn) != 0;
                String sessionMode = cursor.getString(sessionModeColumn);
                String seriesId = cursor.isNull(seriesIdColumn) ? null : cursor.getString(seriesIdColumn);
                String seriesName = cursor.isNull(seriesNameColumn) ? null : cursor.getString(seriesNameColumn);
                // Float keeps fractional positions, so a stored 2.5 becomes Float 2.5; NULL stays
                // null.
                Float seriesIndex = cursor.isNull(seriesIndexColumn) ? null : Float.valueOf(cursor.getFloat(seriesIndexColumn));
                boolean pendingSeriesLookup = cursor.getInt(pendingSeriesLookupColumn) != 0;
                String layoutSettings = cursor.isNull(layoutSettingsColumn) ? null : cursor.getString(layoutSettingsColumn);
                String chapterIndexStatus = cursor.getString(chapterIndexStatusColumn);
                int chapterIndexProgress = cursor.getInt(chapterIndexProgressColumn);
                int chapterIndexTotal = cursor.getInt(chapterIndexTotalColumn);
                Long chapterIndexUpdatedAt = cursor.isNull(chapterIndexUpdatedAtColumn) ? null : Long.valueOf(cursor.getLong(chapterIndexUpdatedAtColumn));
                // Arguments are positional and must follow BookEntity's constructor order exactly;
                // swapping two String values such as title and author would still compile but
                // store wrong data.
                books.add(new BookEntity(id, title, author, isbn, publisher, publishedYear, coverPath, filePath, fileUri,
                        storageType, calibreBookId, importKey, epubHash, bookUid, lastLocation, lastReadTime, addedTime,
                        lastRecallLocator, lastRecallSummary, lastRecallTime, progressUpdatedAt, aiEnabled, sessionMode,
                        seriesId, seriesName, seriesIndex, pendingSeriesLookup, layoutSettings, chapterIndexStatus,
                        chapterIndexProgress, chapterIndexTotal, chapterIndexUpdatedAt));
            }
        } finally {
            // Closing before releasing frees the cursor that reads the statement before the
            // statement itself is handed back.
            cursor.close();
            // Release hands the query back to Room's shared pool, so after this line the task must
            // not run the same query again.
            query.release();
        }
        // books is only assigned inside try; if a read throws, the exception leaves after the
        // finally block and this return is never reached.
        return books;
    }

    /**
     * Used by type 5; it maps rows to BookEntity in the same column-by-name way as loadBookRows
     * and returns every row as a list.
     */
    private final Object fetchBookRows() {
        AppDatabase_Impl db = database.database;
        RoomSQLiteQuery query = this.query;
        // Opens the cursor for this single run; it is closed and the query released in the finally
        // block below.
        Cursor cursor = DBUtil.query(db, query, false, null);
        ArrayList<BookEntity> books;
        try {
            // Name lookups run once per call before any row is read; they do not depend on where
            // each column sits in the result.
            int idColumn = CursorUtil.getColumnIndex(cursor, "id");
            int titleColumn = CursorUtil.getColumnIndex(cursor, "title");
            int authorColumn = CursorUtil.getColumnIndex(cursor, "author");
            int isbnColumn = CursorUtil.getColumnIndex(cursor, "isbn");
            int publisherColumn = CursorUtil.getColumnIndex(cursor, "publisher");
            int publishedYearColumn = CursorUtil.getColumnIndex(cursor, "publishedYear");
            int coverPathColumn = CursorUtil.getColumnIndex(cursor, "coverPath");
            int filePathColumn = CursorUtil.getColumnIndex(cursor, "filePath");
            int fileUriColumn = CursorUtil.getColumnIndex(cursor, "fileUri");
            int storageTypeColumn = CursorUtil.getColumnIndex(cursor, "storageType");
            int calibreBookIdColumn = CursorUtil.getColumnIndex(cursor, "calibreBookId");
            int importKeyColumn = CursorUtil.getColumnIndex(cursor, "importKey");
            int epubHashColumn = CursorUtil.getColumnIndex(cursor, "epub_hash");
            int bookUidColumn = CursorUtil.getColumnIndex(cursor, "book_uid");
            int lastLocationColumn = CursorUtil.getColumnIndex(cursor, "lastLocation");
            int lastReadTimeColumn = CursorUtil.getColumnIndex(cursor, "lastReadTime");
            int addedTimeColumn = CursorUtil.getColumnIndex(cursor, "addedTime");
            int lastRecallLocatorColumn = CursorUtil.getColumnIndex(cursor, "lastRecallLocator");
            int lastRecallSummaryColumn = CursorUtil.getColumnIndex(cursor, "lastRecallSummary");
            int lastRecallTimeColumn = CursorUtil.getColumnIndex(cursor, "lastRecallTime");
            int progressUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "progress_updated_at");
            int aiEnabledColumn = CursorUtil.getColumnIndex(cursor, "aiEnabled");
            int sessionModeColumn = CursorUtil.getColumnIndex(cursor, "sessionMode");
            int seriesIdColumn = CursorUtil.getColumnIndex(cursor, "seriesId");
            int seriesNameColumn = CursorUtil.getColumnIndex(cursor, "seriesName");
            int seriesIndexColumn = CursorUtil.getColumnIndex(cursor, "seriesIndex");
            int pendingSeriesLookupColumn = CursorUtil.getColumnIndex(cursor, "pendingSeriesLookup");
            int layoutSettingsColumn = CursorUtil.getColumnIndex(cursor, "layoutSettings");
            int chapterIndexStatusColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexStatus");
            int chapterIndexProgressColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexProgress");
            int chapterIndexTotalColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexTotal");
            int chapterIndexUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexUpdatedAt");
            // Capacity equals the row count reported by the cursor, so a result of, say, 40 rows
            // fills the list without regrowth.
            books = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String title = cursor.getString(titleColumn);
                String author = cursor.getString(authorColumn);
                // Optional columns go through isNull so the entity receives null rather than a
                // default for absent values.
                String isbn = cursor.isNull(isbnColumn) ? null : cursor.getString(isbnColumn);
                String publisher = cursor.isNull(publisherColumn) ? null : cursor.getString(publisherColumn);
                Integer publishedYear = cursor.isNull(publishedYearColumn) ? null : Integer.valueOf(cursor.getInt(publishedYearColumn));
                String coverPath = cursor.isNull(coverPathColumn) ? null : cursor.getString(coverPathColumn);
                String filePath = cursor.getString(filePathColumn);
                String fileUri = cursor.isNull(fileUriColumn) ? null : cursor.getString(fileUriColumn);
                String storageType = cursor.getString(storageTypeColumn);
                String calibreBookId = cursor.isNull(calibreBookIdColumn) ? null : cursor.getString(calibreBookIdColumn);
                String importKey = cursor.isNull(importKeyColumn) ? null : cursor.getString(importKeyColumn);
                String epubHash = cursor.isNull(epubHashColumn) ? null : cursor.getString(epubHashColumn);
                String bookUid = cursor.isNull(bookUidColumn) ? null : cursor.getString(bookUidColumn);
                String lastLocation = cursor.isNull(lastLocationColumn) ? null : cursor.getString(lastLocationColumn);
                Long lastReadTime = cursor.isNull(lastReadTimeColumn) ? null : Long.valueOf(cursor.getLong(lastReadTimeColumn));
                long addedTime = cursor.getLong(addedTimeColumn);
                String lastRecallLocator = cursor.isNull(lastRecallLocatorColumn) ? null : cursor.getString(lastRecallLocatorColumn);
                String lastRecallSummary = cursor.isNull(lastRecallSummaryColumn) ? null : cursor.getString(lastRecallSummaryColumn);
                Long lastRecallTime = cursor.isNull(lastRecallTimeColumn) ? null : Long.valueOf(cursor.getLong(lastRecallTimeColumn));
                long progressUpdatedAt = cursor.getLong(progressUpdatedAtColumn);
                // Stored flag 1 maps to true and 0 to false; the same rule applies to
                // pendingSeriesLookup below.
                boolean aiEnabled = cursor.getInt(aiEnabledColumn) != 0;
                String sessionMode = cursor.getString(sessionModeColumn);
                String seriesId = cursor.isNull(seriesIdColumn) ? null : cursor.getString(seriesIdColumn);
                String seriesName = cursor.isNull(seriesNameColumn) ? null : cursor.getString(seriesNameColumn);
                // A NULL seriesIndex yields null rather than 0.0, so a book without a position is
                // not confused with position zero.
                Float seriesIndex = cursor.isNull(seriesIndexColumn) ? null : Float.valueOf(cursor.getFloat(seriesIndexColumn));
                boolean pendingSeriesLookup = cursor.getInt(pendingSeriesLookupColumn) != 0;
                String layoutSettings = cursor.isNull(layoutSettingsColumn) ? null : cursor.getString(layoutSettingsColumn);
                String chapterIndexStatus = cursor.getString(chapterIndexStatusColumn);
                int chapterIndexProgress = cursor.getInt(chapterIndexProgressColumn);
                int chapterIndexTotal = cursor.getInt(chapterIndexTotalColumn);
                Long chapterIndexUpdatedAt = cursor.isNull(chapterIndexUpdatedAtColumn) ? null : Long.valueOf(cursor.getLong(chapterIndexUpdatedAtColumn));
                // One entity per row, appended in cursor order, so the list keeps the ordering the
                // query itself defined.
                books.add(new BookEntity(id, title, author, isbn, publisher, publishedYear, coverPath, filePath, fileUri,
                        storageType, calibreBookId, importKey, epubHash, bookUid, lastLocation, lastReadTime, addedTime,
                        lastRecallLocator, lastRecallSummary, lastRecallTime, progressUpdatedAt, aiEnabled, sessionMode,
                        seriesId, seriesName, seriesIndex, pendingSeriesLookup, layoutSettings, chapterIndexStatus,
                        chapterIndexProgress, chapterIndexTotal, chapterIndexUpdatedAt));
            }
        } finally {
            // Runs whether the loop finished or a read threw, so the cursor never stays open past
            // this call.
            cursor.close();
            // After this the query belongs to Room's pool again; a second call() on a type-5 task
            // would run a statement it no longer holds.
            query.release();
        }
        return books;
    }

    /**
     * Used by type 7; it builds the same full BookEntity list as the other list readers, one
     * entity per row, and returns an empty list when nothing matches.
     */
    private final Object readBookRows() {
        AppDatabase_Impl db = database.database;
        RoomSQLiteQuery query = this.query;
        // A fresh cursor per call; DBUtil.query gets no cancellation signal, so the read runs to
        // completion once started.
        Cursor cursor = DBUtil.query(db, query, false, null);
        ArrayList<BookEntity> books;
        try {
            // Columns are looked up by name once per call, ahead of the row loop.
            int idColumn = CursorUtil.getColumnIndex(cursor, "id");
            int titleColumn = CursorUtil.getColumnIndex(cursor, "title");
            int authorColumn = CursorUtil.getColumnIndex(cursor, "author");
            int isbnColumn = CursorUtil.getColumnIndex(cursor, "isbn");
            int publisherColumn = CursorUtil.getColumnIndex(cursor, "publisher");
            int publishedYearColumn = CursorUtil.getColumnIndex(cursor, "publishedYear");
            int coverPathColumn = CursorUtil.getColumnIndex(cursor, "coverPath");
            int filePathColumn = CursorUtil.getColumnIndex(cursor, "filePath");
            int fileUriColumn = CursorUtil.getColumnIndex(cursor, "fileUri");
            int storageTypeColumn = CursorUtil.getColumnIndex(cursor, "storageType");
            int calibreBookIdColumn = CursorUtil.getColumnIndex(cursor, "calibreBookId");
            int importKeyColumn = CursorUtil.getColumnIndex(cursor, "importKey");
            int epubHashColumn = CursorUtil.getColumnIndex(cursor, "epub_hash");
            int bookUidColumn = CursorUtil.getColumnIndex(cursor, "book_uid");
            int lastLocationColumn = CursorUtil.getColumnIndex(cursor, "lastLocation");
            int lastReadTimeColumn = CursorUtil.getColumnIndex(cursor, "lastReadTime");
            int addedTimeColumn = CursorUtil.getColumnIndex(cursor, "addedTime");
            int lastRecallLocatorColumn = CursorUtil.getColumnIndex(cursor, "lastRecallLocator");
            int lastRecallSummaryColumn = CursorUtil.getColumnIndex(cursor, "lastRecallSummary");
            int lastRecallTimeColumn = CursorUtil.getColumnIndex(cursor, "lastRecallTime");
            int progressUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "progress_updated_at");
            int aiEnabledColumn = CursorUtil.getColumnIndex(cursor, "aiEnabled");
            int sessionModeColumn = CursorUtil.getColumnIndex(cursor, "sessionMode");
            int seriesIdColumn = CursorUtil.getColumnIndex(cursor, "seriesId");
            int seriesNameColumn = CursorUtil.getColumnIndex(cursor, "seriesName");
            int seriesIndexColumn = CursorUtil.getColumnIndex(cursor, "seriesIndex");
            int pendingSeriesLookupColumn = CursorUtil.getColumnIndex(cursor, "pendingSeriesLookup");
            int layoutSettingsColumn = CursorUtil.getColumnIndex(cursor, "layoutSettings");
            int chapterIndexStatusColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexStatus");
            int chapterIndexProgressColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexProgress");
            int chapterIndexTotalColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexTotal");
            int chapterIndexUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexUpdatedAt");
            // Sized from the reported row count; zero rows produce an empty list that the caller
            // can iterate safely.
            books = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String title = cursor.getString(titleColumn);
                String author = cursor.getString(authorColumn);
                String isbn = cursor.isNull(isbnColumn) ? null : cursor.getString(isbnColumn);
                String publisher = cursor.isNull(publisherColumn) ? null : cursor.getString(publisherColumn);
                Integer publishedYear = cursor.isNull(publishedYearColumn) ? null : Integer.valueOf(cursor.getInt(publishedYearColumn));
                String coverPath = cursor.isNull(coverPathColumn) ? null : cursor.getString(coverPathColumn);
                // filePath and storageType are read without an isNull test, unlike fileUri between
                // them, so every row is expected to carry both.
                String filePath = cursor.getString(filePathColumn);
                String fileUri = cursor.isNull(fileUriColumn) ? null : cursor.getString(fileUriColumn);
                String storageType = cursor.getString(storageTypeColumn);
                String calibreBookId = cursor.isNull(calibreBookIdColumn) ? null : cursor.getString(calibreBookIdColumn);
                String importKey = cursor.isNull(importKeyColumn) ? null : cursor.getString(importKeyColumn);
                String epubHash = cursor.isNull(epubHashColumn) ? null : cursor.getString(epubHashColumn);
                String bookUid = cursor.isNull(bookUidColumn) ? null : cursor.getString(bookUidColumn);
                String lastLocation = cursor.isNull(lastLocationColumn) ? null : cursor.getString(lastLocationColumn);
                // Reading time stays boxed so a book never opened can carry null instead of a zero
                // timestamp.
                Long lastReadTime = cursor.isNull(lastReadTimeColumn) ? null : Long.valueOf(cursor.getLong(lastReadTimeColumn));
                long addedTime = cursor.getLong(addedTimeColumn);
                String lastRecallLocator = cursor.isNull(lastRecallLocatorColumn) ? null : cursor.getString(lastRecallLocatorColumn);
                String lastRecallSummary = cursor.isNull(lastRecallSummaryColumn) ? null : cursor.getString(lastRecallSummaryColumn);
                Long lastRecallTime = cursor.isNull(lastRecallTimeColumn) ? null : Long.valueOf(cursor.getLong(lastRecallTimeColumn));
                long progressUpdatedAt = cursor.getLong(progressUpdatedAtColumn);
                // Non-zero stored values count as enabled; for example 1 gives true and 0 gives
                // false.
                boolean aiEnabled = cursor.getInt(aiEnabledColumn) != 0;
                String sessionMode = cursor.getString(sessionModeColumn);
                String seriesId = cursor.isNull(seriesIdColumn) ? null : cursor.getString(seriesIdColumn);
                String seriesName = cursor.isNull(seriesNameColumn) ? null : cursor.getString(seriesNameColumn);
                Float seriesIndex = cursor.isNull(seriesIndexColumn) ? null : Float.valueOf(cursor.getFloat(seriesIndexColumn));
                boolean pendingSeriesLookup = cursor.getInt(pendingSeriesLookupColumn) != 0;
                String layoutSettings = cursor.isNull(layoutSettingsColumn) ? null : cursor.getString(layoutSettingsColumn);
                String chapterIndexStatus = cursor.getString(chapterIndexStatusColumn);
                int chapterIndexProgress = cursor.getInt(chapterIndexProgressColumn);
                int chapterIndexTotal = cursor.getInt(chapterIndexTotalColumn);
                Long chapterIndexUpdatedAt = cursor.isNull(chapterIndexUpdatedAtColumn) ? null : Long.valueOf(cursor.getLong(chapterIndexUpdatedAtColumn));
                // The 32 values are passed in the constructor's declared order; the snake-case
                // column values land in epubHash, bookUid and progressUpdatedAt.
                books.add(new BookEntity(id, title, author, isbn, publisher, publishedYear, coverPath, filePath, fileUri,
                        storageType, calibreBookId, importKey, epubHash, bookUid, lastLocation, lastReadTime, addedTime,
                        lastRecallLocator, lastRecallSummary, lastRecallTime, progressUpdatedAt, aiEnabled, sessionMode,
                        seriesId, seriesName, seriesIndex, pendingSeriesLookup, layoutSettings, chapterIndexStatus,
                        chapterIndexProgress, chapterIndexTotal, chapterIndexUpdatedAt));
            }
        } finally {
            // Cursor closed first, then the query is returned to the pool, on both normal and
            // exceptional exit.
            cursor.close();
            query.release();
        }
        // Returned as Object because call() returns Object; the caller casts it to ArrayList of
        // BookEntity for type 7.
        return books;
    }

    /**
     * Used by types 1 and 8: maps only the first row of the result to a BookEntity and returns
     * null when the query matches nothing.
     */
    private final Object loadCurrentChapter() {
        AppDatabase_Impl db = database.database;
        RoomSQLiteQuery query = this.query;
        // The cursor opened here is closed in finally whether or not a row is found.
        Cursor cursor = DBUtil.query(db, query, false, null);
        Object result;
        try {
            // The full set of column indexes is resolved even though at most one row is read, so
            // this mapping matches the list readers column for column.
            int idColumn = CursorUtil.getColumnIndex(cursor, "id");
            int titleColumn = CursorUtil.getColumnIndex(cursor, "title");
            int authorColumn = CursorUtil.getColumnIndex(cursor, "author");
            int isbnColumn = CursorUtil.getColumnIndex(cursor, "isbn");
            int publisherColumn = CursorUtil.getColumnIndex(cursor, "publisher");
            int publishedYearColumn = CursorUtil.getColumnIndex(cursor, "publishedYear");
            int coverPathColumn = CursorUtil.getColumnIndex(cursor, "coverPath");
            int filePathColumn = CursorUtil.getColumnIndex(cursor, "filePath");
            int fileUriColumn = CursorUtil.getColumnIndex(cursor, "fileUri");
            int storageTypeColumn = CursorUtil.getColumnIndex(cursor, "storageType");
            int calibreBookIdColumn = CursorUtil.getColumnIndex(cursor, "calibreBookId");
            int importKeyColumn = CursorUtil.getColumnIndex(cursor, "importKey");
            int epubHashColumn = CursorUtil.getColumnIndex(cursor, "epub_hash");
            int bookUidColumn = CursorUtil.getColumnIndex(cursor, "book_uid");
            int lastLocationColumn = CursorUtil.getColumnIndex(cursor, "lastLocation");
            int lastReadTimeColumn = CursorUtil.getColumnIndex(cursor, "lastReadTime");
            int addedTimeColumn = CursorUtil.getColumnIndex(cursor, "addedTime");
            int lastRecallLocatorColumn = CursorUtil.getColumnIndex(cursor, "lastRecallLocator");
            int lastRecallSummaryColumn = CursorUtil.getColumnIndex(cursor, "lastRecallSummary");
            int lastRecallTimeColumn = CursorUtil.getColumnIndex(cursor, "lastRecallTime");
            int progressUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "progress_updated_at");
            int aiEnabledColumn = CursorUtil.getColumnIndex(cursor, "aiEnabled");
            int sessionModeColumn = CursorUtil.getColumnIndex(cursor, "sessionMode");
            int seriesIdColumn = CursorUtil.getColumnIndex(cursor, "seriesId");
            int seriesNameColumn = CursorUtil.getColumnIndex(cursor, "seriesName");
            int seriesIndexColumn = CursorUtil.getColumnIndex(cursor, "seriesIndex");
            int pendingSeriesLookupColumn = CursorUtil.getColumnIndex(cursor, "pendingSeriesLookup");
            int layoutSettingsColumn = CursorUtil.getColumnIndex(cursor, "layoutSettings");
            int chapterIndexStatusColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexStatus");
            int chapterIndexProgressColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexProgress");
            int chapterIndexTotalColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexTotal");
            int chapterIndexUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexUpdatedAt");
            // Starts as null so an empty result returns null instead of throwing.
            result = null;
            // moveToFirst is false on an empty result; when it is true only that first row is
            // mapped, so with three matching rows the second and third are ignored.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idColumn);
                String title = cursor.getString(titleColumn);
                String author = cursor.getString(authorColumn);
                String isbn = cursor.isNull(isbnColumn) ? null : cursor.getString(isbnColumn);
                String publisher = cursor.isNull(publisherColumn) ? null : cursor.getString(publisherColumn);
                // A NULL publishedYear stays null here as in the list readers; the single-row path
                // uses the same null rules.
                Integer publishedYear = cursor.isNull(publishedYearColumn) ? null : Integer.valueOf(cursor.getInt(publishedYearColumn));
                String coverPath = cursor.isNull(coverPathColumn) ? null : cursor.getString(coverPathColumn);
                String filePath = cursor.getString(filePathColumn);
                String fileUri = cursor.isNull(fileUriColumn) ? null : cursor.getString(fileUriColumn);
                String storageType = cursor.getString(storageTypeColumn);
                String calibreBookId = cursor.isNull(calibreBookIdColumn) ? null : cursor.getString(calibreBookIdColumn);
                String importKey = cursor.isNull(importKeyColumn) ? null : cursor.getString(importKeyColumn);
                String epubHash = cursor.isNull(epubHashColumn) ? null : cursor.getString(epubHashColumn);
                String bookUid = cursor.isNull(bookUidColumn) ? null : cursor.getString(bookUidColumn);
                String lastLocation = cursor.isNull(lastLocationColumn) ? null : cursor.getString(lastLocationColumn);
                Long lastReadTime = cursor.isNull(lastReadTimeColumn) ? null : Long.valueOf(cursor.getLong(lastReadTimeColumn));
                long addedTime = cursor.getLong(addedTimeColumn);
                String lastRecallLocator = cursor.isNull(lastRecallLocatorColumn) ? null : cursor.getString(lastRecallLocatorColumn);
                String lastRecallSummary = cursor.isNull(lastRecallSummaryColumn) ? null : cursor.getString(lastRecallSummaryColumn);
                Long lastRecallTime = cursor.isNull(lastRecallTimeColumn) ? null : Long.valueOf(cursor.getLong(lastRecallTimeColumn));
                long progressUpdatedAt = cursor.getLong(progressUpdatedAtColumn);
                // Stored 0 gives false and any non-zero gives true, the same rule as the list
                // readers.
                boolean aiEnabled = cursor.getInt(aiEnabledColumn) != 0;
                String sessionMode = cursor.getString(sessionModeColumn);
                String seriesId = cursor.isNull(seriesIdColumn) ? null : cursor.getString(seriesIdColumn);
                String seriesName = cursor.isNull(seriesNameColumn) ? null : cursor.getString(seriesNameColumn);
                Float seriesIndex = cursor.isNull(seriesIndexColumn) ? null : Float.valueOf(cursor.getFloat(seriesIndexColumn));
                boolean pendingSeriesLookup = cursor.getInt(pendingSeriesLookupColumn) != 0;
                String layoutSettings = cursor.isNull(layoutSettingsColumn) ? null : cursor.getString(layoutSettingsColumn);
                String chapterIndexStatus = cursor.getString(chapterIndexStatusColumn);
                int chapterIndexProgress = cursor.getInt(chapterIndexProgressColumn);
                int chapterIndexTotal = cursor.getInt(chapterIndexTotalColumn);
                Long chapterIndexUpdatedAt = cursor.isNull(chapterIndexUpdatedAtColumn) ? null : Long.valueOf(cursor.getLong(chapterIndexUpdatedAtColumn));
                // Built only inside the moveToFirst branch, so result is either this entity or the
                // null set above.
                result = new BookEntity(id, title, author, isbn, publisher, publishedYear, coverPath, filePath, fileUri,
                        storageType, calibreBookId, importKey, epubHash, bookUid, lastLocation, lastReadTime, addedTime,
                        lastRecallLocator, lastRecallSummary, lastRecallTime, progressUpdatedAt, aiEnabled, sessionMode,
                        seriesId, seriesName, seriesIndex, pendingSeriesLookup, layoutSettings, chapterIndexStatus,
                        chapterIndexProgress, chapterIndexTotal, chapterIndexUpdatedAt);
            }
        } finally {
            // Closing and releasing run even when the first row's mapping throws, so the query
            // goes back to the pool on every path.
            cursor.close();
            query.release();
        }
        // Returns a BookEntity or null; callers of types 1 and 8 must handle both.
        return result;
    }

    /**
     * Used by type 9; it returns every matching row as a BookEntity list, built the same way as
     * the other list readers.
     */
    private final Object collectBookRows() {
        AppDatabase_Impl db = database.database;
        RoomSQLiteQuery query = this.query;
        // Fresh cursor for this run; it is closed and the query released in finally.
        Cursor cursor = DBUtil.query(db, query, false, null);
        ArrayList<BookEntity> books;
        try {
            // Indexes by column name, resolved once; the loop below reads by these positions only.
            int idColumn = CursorUtil.getColumnIndex(cursor, "id");
            int titleColumn = CursorUtil.getColumnIndex(cursor, "title");
            int authorColumn = CursorUtil.getColumnIndex(cursor, "author");
            int isbnColumn = CursorUtil.getColumnIndex(cursor, "isbn");
            int publisherColumn = CursorUtil.getColumnIndex(cursor, "publisher");
            int publishedYearColumn = CursorUtil.getColumnIndex(cursor, "publishedYear");
            int coverPathColumn = CursorUtil.getColumnIndex(cursor, "coverPath");
            int filePathColumn = CursorUtil.getColumnIndex(cursor, "filePath");
            int fileUriColumn = CursorUtil.getColumnIndex(cursor, "fileUri");
            int storageTypeColumn = CursorUtil.getColumnIndex(cursor, "storageType");
            int calibreBookIdColumn = CursorUtil.getColumnIndex(cursor, "calibreBookId");
            int importKeyColumn = CursorUtil.getColumnIndex(cursor, "importKey");
            int epubHashColumn = CursorUtil.getColumnIndex(cursor, "epub_hash");
            int bookUidColumn = CursorUtil.getColumnIndex(cursor, "book_uid");
            int lastLocationColumn = CursorUtil.getColumnIndex(cursor, "lastLocation");
            int lastReadTimeColumn = CursorUtil.getColumnIndex(cursor, "lastReadTime");
            int addedTimeColumn = CursorUtil.getColumnIndex(cursor, "addedTime");
            int lastRecallLocatorColumn = CursorUtil.getColumnIndex(cursor, "lastRecallLocator");
            int lastRecallSummaryColumn = CursorUtil.getColumnIndex(cursor, "lastRecallSummary");
            int lastRecallTimeColumn = CursorUtil.getColumnIndex(cursor, "lastRecallTime");
            int progressUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "progress_updated_at");
            int aiEnabledColumn = CursorUtil.getColumnIndex(cursor, "aiEnabled");
            int sessionModeColumn = CursorUtil.getColumnIndex(cursor, "sessionMode");
            int seriesIdColumn = CursorUtil.getColumnIndex(cursor, "seriesId");
            int seriesNameColumn = CursorUtil.getColumnIndex(cursor, "seriesName");
            int seriesIndexColumn = CursorUtil.getColumnIndex(cursor, "seriesIndex");
            int pendingSeriesLookupColumn = CursorUtil.getColumnIndex(cursor, "pendingSeriesLookup");
            int layoutSettingsColumn = CursorUtil.getColumnIndex(cursor, "layoutSettings");
            int chapterIndexStatusColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexStatus");
            int chapterIndexProgressColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexProgress");
            int chapterIndexTotalColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexTotal");
            int chapterIndexUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexUpdatedAt");
            // Capacity from the row count; no rows yields an empty list, not null.
            books = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String title = cursor.getString(titleColumn);
                String author = cursor.getString(authorColumn);
                String isbn = cursor.isNull(isbnColumn) ? null : cursor.getString(isbnColumn);
                String publisher = cursor.isNull(publisherColumn) ? null : cursor.getString(publisherColumn);
                Integer publishedYear = cursor.isNull(publishedYearColumn) ? null : Integer.valueOf(cursor.getInt(publishedYearColumn));
                String coverPath = cursor.isNull(coverPathColumn) ? null : cursor.getString(coverPathColumn);
                // filePath is read without an isNull test while fileUri on the next line is
                // nullable, so a row can carry a path with no URI.
                String filePath = cursor.getString(filePathColumn);
                String fileUri = cursor.isNull(fileUriColumn) ? null : cursor.getString(fileUriColumn);
                String storageType = cursor.getString(storageTypeColumn);
                String calibreBookId = cursor.isNull(calibreBookIdColumn) ? null : cursor.getString(calibreBookIdColumn);
                String importKey = cursor.isNull(importKeyColumn) ? null : cursor.getString(importKeyColumn);
                String epubHash = cursor.isNull(epubHashColumn) ? null : cursor.getString(epubHashColumn);
                String bookUid = cursor.isNull(bookUidColumn) ? null : cursor.getString(bookUidColumn);
                String lastLocation = cursor.isNull(lastLocationColumn) ? null : cursor.getString(lastLocationColumn);
                Long lastReadTime = cursor.isNull(lastReadTimeColumn) ? null : Long.valueOf(cursor.getLong(lastReadTimeColumn));
                long addedTime = cursor.getLong(addedTimeColumn);
                String lastRecallLocator = cursor.isNull(lastRecallLocatorColumn) ? null : cursor.getString(lastRecallLocatorColumn);
                String lastRecallSummary = cursor.isNull(lastRecallSummaryColumn) ? null : cursor.getString(lastRecallSummaryColumn);
                Long lastRecallTime = cursor.isNull(lastRecallTimeColumn) ? null : Long.valueOf(cursor.getLong(lastRecallTimeColumn));
                long progressUpdatedAt = cursor.getLong(progressUpdatedAtColumn);
                // Integer flag to boolean: 0 is false, everything else true.
                boolean aiEnabled = cursor.getInt(aiEnabledColumn) != 0;
                String sessionMode = cursor.getString(sessionModeColumn);
                String seriesId = cursor.isNull(seriesIdColumn) ? null : cursor.getString(seriesIdColumn);
                String seriesName = cursor.isNull(seriesNameColumn) ? null : cursor.getString(seriesNameColumn);
                Float seriesIndex = cursor.isNull(seriesIndexColumn) ? null : Float.valueOf(cursor.getFloat(seriesIndexColumn));
                boolean pendingSeriesLookup = cursor.getInt(pendingSeriesLookupColumn) != 0;
                String layoutSettings = cursor.isNull(layoutSettingsColumn) ? null : cursor.getString(layoutSettingsColumn);
                String chapterIndexStatus = cursor.getString(chapterIndexStatusColumn);
                int chapterIndexProgress = cursor.getInt(chapterIndexProgressColumn);
                int chapterIndexTotal = cursor.getInt(chapterIndexTotalColumn);
                Long chapterIndexUpdatedAt = cursor.isNull(chapterIndexUpdatedAtColumn) ? null : Long.valueOf(cursor.getLong(chapterIndexUpdatedAtColumn));
                // Positional construction in BookEntity's parameter order; a reordered argument
                // would not be caught by the compiler when the types match.
                books.add(new BookEntity(id, title, author, isbn, publisher, publishedYear, coverPath, filePath, fileUri,
                        storageType, calibreBookId, importKey, epubHash, bookUid, lastLocation, lastReadTime, addedTime,
                        lastRecallLocator, lastRecallSummary, lastRecallTime, progressUpdatedAt, aiEnabled, sessionMode,
                        seriesId, seriesName, seriesIndex, pendingSeriesLookup, layoutSettings, chapterIndexStatus,
                        chapterIndexProgress, chapterIndexTotal, chapterIndexUpdatedAt));
            }
        } finally {
            // Cursor closed, then the query returned to the pool; after this the task holds no
            // database resource.
            cursor.close();
            query.release();
        }
        return books;
    }

    /**
     * Used by type 11: reads the first column of the first row as an int, like the inline type 4
     * branch in call().
     */
    private final Object countBooks() {
        AppDatabase_Impl db = database.database;
        RoomSQLiteQuery query = this.query;
        // Runs the query once; only column 0 of the first row is read, so the query should return
        // the count as its first column.
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // No row gives 0; a first row with 17 in column 0 gives 17. A NULL in column 0 is not
            // tested separately before getInt.
            return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : Integer.valueOf(0);
        } finally {
            // The return value is computed before finally runs, so closing and releasing here do
            // not affect the returned Integer.
            cursor.close();
            query.release();
        }
    }

    /**
     * The return type per queryType is as follows. Types 0, 3, 5, 7, 9 and any unlisted value give
     * ArrayList<BookEntity>. Types 1 and 8 give a BookEntity or null. Type 2 gives a Long or null,
     * types 4 and 11 give an Integer, type 6 gives a String or null, and type 10 gives
     * ArrayList<BookUidRow>.
     */
    @Override
    public final Object call() {
        // Each case returns directly, so no case falls through to the next; the value chosen fixes
        // the runtime type the caller must cast to.
        switch (this.queryType) {
            case 0:
                {
                    // The query is released in finalize() for this type, not after each run
                    Cursor cursor = DBUtil.query(database.database, this.query, false, null);
                    // Type 0 maps rows inline with the same 32 columns and rules as the helper
                    // list readers.
                    ArrayList<BookEntity> books;
                    try {
                        // Column positions by name, looked up once per call before reading rows.
                        int idColumn = CursorUtil.getColumnIndex(cursor, "id");
                        int titleColumn = CursorUtil.getColumnIndex(cursor, "title");
                        int authorColumn = CursorUtil.getColumnIndex(cursor, "author");
                        int isbnColumn = CursorUtil.getColumnIndex(cursor, "isbn");
                        int publisherColumn = CursorUtil.getColumnIndex(cursor, "publisher");
                        int publishedYearColumn = CursorUtil.getColumnIndex(cursor, "publishedYear");
                        int coverPathColumn = CursorUtil.getColumnIndex(cursor, "coverPath");
                        int filePathColumn = CursorUtil.getColumnIndex(cursor, "filePath");
                        int fileUriColumn = CursorUtil.getColumnIndex(cursor, "fileUri");
                        int storageTypeColumn = CursorUtil.getColumnIndex(cursor, "storageType");
                        int calibreBookIdColumn = CursorUtil.getColumnIndex(cursor, "calibreBookId");
                        int importKeyColumn = CursorUtil.getColumnIndex(cursor, "importKey");
                        int epubHashColumn = CursorUtil.getColumnIndex(cursor, "epub_hash");
                        int bookUidColumn = CursorUtil.getColumnIndex(cursor, "book_uid");
                        int lastLocationColumn = CursorUtil.getColumnIndex(cursor, "lastLocation");
                        int lastReadTimeColumn = CursorUtil.getColumnIndex(cursor, "lastReadTime");
                        int addedTimeColumn = CursorUtil.getColumnIndex(cursor, "addedTime");
                        int lastRecallLocatorColumn = CursorUtil.getColumnIndex(cursor, "lastRecallLocator");
                        int lastRecallSummaryColumn = CursorUtil.getColumnIndex(cursor, "lastRecallSummary");
                        int lastRecallTimeColumn = CursorUtil.getColumnIndex(cursor, "lastRecallTime");
                        int progressUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "progress_updated_at");
                        int aiEnabledColumn = CursorUtil.getColumnIndex(cursor, "aiEnabled");
                        int sessionModeColumn = CursorUtil.getColumnIndex(cursor, "sessionMode");
                        int seriesIdColumn = CursorUtil.getColumnIndex(cursor, "seriesId");
                        int seriesNameColumn = CursorUtil.getColumnIndex(cursor, "seriesName");
                        int seriesIndexColumn = CursorUtil.getColumnIndex(cursor, "seriesIndex");
                        int pendingSeriesLookupColumn = CursorUtil.getColumnIndex(cursor, "pendingSeriesLookup");
                        int layoutSettingsColumn = CursorUtil.getColumnIndex(cursor, "layoutSettings");
                        int chapterIndexStatusColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexStatus");
                        int chapterIndexProgressColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexProgress");
                        int chapterIndexTotalColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexTotal");
                        int chapterIndexUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexUpdatedAt");
                        // Sized from the row count; an empty result yields an empty list.
                        books = new ArrayList<>(cursor.getCount());
                        // Visits each row once from before the first row to past the last.
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idColumn);
                            String title = cursor.getString(titleColumn);
                            String author = cursor.getString(authorColumn);
                            String isbn = cursor.isNull(isbnColumn) ? null : cursor.getString(isbnColumn);
                            String publisher = cursor.isNull(publisherColumn) ? null : cursor.getString(publisherColumn);
                            Integer publishedYear = cursor.isNull(publishedYearColumn) ? null : Integer.valueOf(cursor.getInt(publishedYearColumn));
                            String coverPath = cursor.isNull(coverPathColumn) ? null : cursor.getString(coverPathColumn);
                            String filePath = cursor.getString(filePathColumn);
                            String fileUri = cursor.isNull(fileUriColumn) ? null : cursor.getString(fileUriColumn);
                            String storageType = cursor.getString(storageTypeColumn);
                            String calibreBookId = cursor.isNull(calibreBookIdColumn) ? null : cursor.getString(calibreBookIdColumn);
                            String importKey = cursor.isNull(importKeyColumn) ? null : cursor.getString(importKeyColumn);
                            String epubHash = cursor.isNull(epubHashColumn) ? null : cursor.getString(epubHashColumn);
                            // book_uid may be NULL, in which case the entity's bookUid is null.
                            String bookUid = cursor.isNull(bookUidColumn) ? null : cursor.getString(bookUidColumn);
                            String lastLocation = cursor.isNull(lastLocationColumn) ? null : cursor.getString(lastLocationColumn);
                            Long lastReadTime = cursor.isNull(lastReadTimeColumn) ? null : Long.valueOf(cursor.getLong(lastReadTimeColumn));
                            long addedTime = cursor.getLong(addedTimeColumn);
                            String lastRecallLocator = cursor.isNull(lastRecallLocatorColumn) ? null : cursor.getString(lastRecallLocatorColumn);
                            String lastRecallSummary = cursor.isNull(lastRecallSummaryColumn) ? null : cursor.getString(lastRecallSummaryColumn);
                            Long lastRecallTime = cursor.isNull(lastRecallTimeColumn) ? null : Long.valueOf(cursor.getLong(lastRecallTimeColumn));
                            long progressUpdatedAt = cursor.getLong(progressUpdatedAtColumn);
                            // 0 gives false, any non-zero gives true.
                            boolean aiEnabled = cursor.getInt(aiEnabledColumn) != 0;
                            String sessionMode = cursor.getString(sessionModeColumn);
                            String seriesId = cursor.isNull(seriesIdColumn) ? null : cursor.getString(seriesIdColumn);
                            String seriesName = cursor.isNull(seriesNameColumn) ? null : cursor.getString(seriesNameColumn);
                            Float seriesIndex = cursor.isNull(seriesIndexColumn) ? null : Float.valueOf(cursor.getFloat(seriesIndexColumn));
                            boolean pendingSeriesLookup = cursor.getInt(pendingSeriesLookupColumn) != 0;
                            String layoutSettings = cursor.isNull(layoutSettingsColumn) ? null : cursor.getString(layoutSettingsColumn);
                            String chapterIndexStatus = cursor.getString(chapterIndexStatusColumn);
                            int chapterIndexProgress = cursor.getInt(chapterIndexProgressColumn);
                            int chapterIndexTotal = cursor.getInt(chapterIndexTotalColumn);
                            Long chapterIndexUpdatedAt = cursor.isNull(chapterIndexUpdatedAtColumn) ? null : Long.valueOf(cursor.getLong(chapterIndexUpdatedAtColumn));
                            // Arguments in BookEntity's constructor order, the same order every
                            // other mapping in this class uses.
                            books.add(new BookEntity(id, title, author, isbn, publisher, publishedYear, coverPath, filePath,
                                    fileUri, storageType, calibreBookId, importKey, epubHash, bookUid, lastLocation,
                                    lastReadTime, addedTime, lastRecallLocator, lastRecallSummary, lastRecallTime,
                                    progressUpdatedAt, aiEnabled, sessionMode, seriesId, seriesName, seriesIndex,
                                    pendingSeriesLookup, layoutSettings, chapterIndexStatus, chapterIndexProgress,
                                    chapterIndexTotal, chapterIndexUpdatedAt));
                        }
                    } finally {
                        // Only the cursor is closed here; the query stays held, so this type-0
                        // task can run call() again with the same statement.
                        cursor.close();
                    }
                    // Returned as Object; for type 0 the caller casts to ArrayList of BookEntity.
                    return books;
                }
            // Types 1 and 8 share one single-row mapper and return a BookEntity or null.
            case 1:
                return loadCurrentChapter();
            case 2:
                {
                    AppDatabase_Impl db = database.database;
                    RoomSQLiteQuery query = this.query;
                    // Opens the cursor for a single scalar read from column 0.
                    Cursor cursor = DBUtil.query(db, query, false, null);
                    try {
                        // Gives null both when there is no row and when column 0 is NULL; a first
                        // row holding 42 gives Long 42, and any later rows are ignored.
                        return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
                    } finally {
                        // Closed and released after the value is taken, so the returned Long does
                        // not depend on the cursor.
                        cursor.close();
                        query.release();
                    }
                }
            // Type 3 delegates to the full-row list reader.
            case 3:
                return loadBookRows();
            // Type 4 is the same first-column count read as countBooks.
            case 4:
                {
                    AppDatabase_Impl db = database.database;
                    RoomSQLiteQuery query = this.query;
                    // Opens the cursor for reading column 0 of the first row only.
                    Cursor cursor = DBUtil.query(db, query, false, null);
                    try {
                        // No row gives Integer 0; a first row holding 5 gives Integer 5.
                        return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : Integer.valueOf(0);
                    } finally {
                        // Close and release run after the Integer is built, on both normal and
                        // exceptional exit.
                        cursor.close();
                        query.release();
                    }
                }
            // Type 5 delegates to fetchBookRows.
            case 5:
                return fetchBookRows();
            // Type 6 reads a single text value from column 0 of the first row.
            case 6:
                {
                    AppDatabase_Impl db = database.database;
                    RoomSQLiteQuery query = this.query;
                    // Cursor for one scalar text read; it is closed and the query released below.
                    Cursor cursor = DBUtil.query(db, query, false, null);
                    try {
                        // Null when no row exists or column 0 is NULL; otherwise that text, with
                        // any later rows ignored.
                        return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
                    } finally {
                        // Runs after the String is taken from the cursor, so the return value is
                        // unaffected by closing.
                        cursor.close();
                        query.release();
                    }
                }
            // Type 7 delegates to readBookRows.
            case 7:
                return readBookRows();
            // Type 8 uses the same single-row mapper as type 1.
            case 8:
                return loadCurrentChapter();
            // Type 9 delegates to collectBookRows.
            case 9:
                return collectBookRows();
            // Type 10 builds BookUidRow pairs rather than full entities.
            case 10:
                {
                    AppDatabase_Impl db = database.database;
                    RoomSQLiteQuery query = this.query;
                    // Opens the cursor for a two-column read.
                    Cursor cursor = DBUtil.query(db, query, false, null);
                    ArrayList<BookUidRow> rows;
                    try {
                        // Capacity from the row count; an empty result gives an empty list.
                        rows = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            // Columns are read by position, not name, so the query must put the
                            // long value first and the text second; swapping them in SQL would
                            // break this read.
                            long id = cursor.getLong(0);
                            // No isNull test here, unlike the nullable reads in the entity
                            // mappers, so a NULL in column 1 is passed through as whatever
                            // getString returns.
                            String text = cursor.getString(1);
                            // One BookUidRow per row, in cursor order.
                            rows.add(new BookUidRow(id, text));
                        }
                    } finally {
                        // Closed and released in finally, so the query goes back to the pool even
                        // if a row read throws.
                        cursor.close();
                        query.release();
                    }
                    // Returned as Object; the caller casts to ArrayList of BookUidRow.
                    return rows;
                }
            // Type 11 delegates to countBooks, which gives the same result as type 4.
            case 11:
                return countBooks();
            // Any queryType outside 0 to 11, such as 12 or -1, lands here and gets a full
            // BookEntity list.
            default:
                {
                    AppDatabase_Impl db = database.database;
                    RoomSQLiteQuery query = this.query;
                    // Fresh cursor for this run, closed in finally below.
                    Cursor cursor = DBUtil.query(db, query, false, null);
                    ArrayList<BookEntity> books;
                    try {
                        // By-name column lookup, done once before the loop.
                        int idColumn = CursorUtil.getColumnIndex(cursor, "id");
                        int titleColumn = CursorUtil.getColumnIndex(cursor, "title");
                        int authorColumn = CursorUtil.getColumnIndex(cursor, "author");
                        int isbnColumn = CursorUtil.getColumnIndex(cursor, "isbn");
                        int publisherColumn = CursorUtil.getColumnIndex(cursor, "publisher");
                        int publishedYearColumn = CursorUtil.getColumnIndex(cursor, "publishedYear");
                        int coverPathColumn = CursorUtil.getColumnIndex(cursor, "coverPath");
                        int filePathColumn = CursorUtil.getColumnIndex(cursor, "filePath");
                        int fileUriColumn = CursorUtil.getColumnIndex(cursor, "fileUri");
                        int storageTypeColumn = CursorUtil.getColumnIndex(cursor, "storageType");
                        int calibreBookIdColumn = CursorUtil.getColumnIndex(cursor, "calibreBookId");
                        int importKeyColumn = CursorUtil.getColumnIndex(cursor, "importKey");
                        int epubHashColumn = CursorUtil.getColumnIndex(cursor, "epub_hash");
                        int bookUidColumn = CursorUtil.getColumnIndex(cursor, "book_uid");
                        int lastLocationColumn = CursorUtil.getColumnIndex(cursor, "lastLocation");
                        int lastReadTimeColumn = CursorUtil.getColumnIndex(cursor, "lastReadTime");
                        int addedTimeColumn = CursorUtil.getColumnIndex(cursor, "addedTime");
                        int lastRecallLocatorColumn = CursorUtil.getColumnIndex(cursor, "lastRecallLocator");
                        int lastRecallSummaryColumn = CursorUtil.getColumnIndex(cursor, "lastRecallSummary");
                        int lastRecallTimeColumn = CursorUtil.getColumnIndex(cursor, "lastRecallTime");
                        int progressUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "progress_updated_at");
                        int aiEnabledColumn = CursorUtil.getColumnIndex(cursor, "aiEnabled");
                        int sessionModeColumn = CursorUtil.getColumnIndex(cursor, "sessionMode");
                        int seriesIdColumn = CursorUtil.getColumnIndex(cursor, "seriesId");
                        int seriesNameColumn = CursorUtil.getColumnIndex(cursor, "seriesName");
                        int seriesIndexColumn = CursorUtil.getColumnIndex(cursor, "seriesIndex");
                        int pendingSeriesLookupColumn = CursorUtil.getColumnIndex(cursor, "pendingSeriesLookup");
                        int layoutSettingsColumn = CursorUtil.getColumnIndex(cursor, "layoutSettings");
                        int chapterIndexStatusColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexStatus");
                        int chapterIndexProgressColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexProgress");
                        int chapterIndexTotalColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexTotal");
                        int chapterIndexUpdatedAtColumn = CursorUtil.getColumnIndex(cursor, "chapterIndexUpdatedAt");
                        // Sized from the row count; an empty result gives an empty list.
                        books = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idColumn);
                            String title = cursor.getString(titleColumn);
                            String author = cursor.getString(authorColumn);
                            String isbn = cursor.isNull(isbnColumn) ? null : cursor.getString(isbnColumn);
                            String publisher = cursor.isNull(publisherColumn) ? null : cursor.getString(publisherColumn);
                            Integer publishedYear = cursor.isNull(publishedYearColumn) ? null : Integer.valueOf(cursor.getInt(publishedYearColumn));
                            String coverPath = cursor.isNull(coverPathColumn) ? null : cursor.getString(coverPathColumn);
                            String filePath = cursor.getString(filePathColumn);
                            String fileUri = cursor.isNull(fileUriColumn) ? null : cursor.getString(fileUriColumn);
                            String storageType = cursor.getString(storageTypeColumn);
                            String calibreBookId = cursor.isNull(calibreBookIdColumn) ? null : cursor.getString(calibreBookIdColumn);
                            String importKey = cursor.isNull(importKeyColumn) ? null : cursor.getString(importKeyColumn);
                            String epubHash = cursor.isNull(epubHashColumn) ? null : cursor.getString(epubHashColumn);
                            String bookUid = cursor.isNull(bookUidColumn) ? null : cursor.getString(bookUidColumn);
                            String lastLocation = cursor.isNull(lastLocationColumn) ? null : cursor.getString(lastLocationColumn);
                            Long lastReadTime = cursor.isNull(lastReadTimeColumn) ? null : Long.valueOf(cursor.getLong(lastReadTimeColumn));
                            long addedTime = cursor.getLong(addedTimeColumn);
                            String lastRecallLocator = cursor.isNull(lastRecallLocatorColumn) ? null : cursor.getString(lastRecallLocatorColumn);
                            String lastRecallSummary = cursor.isNull(lastRecallSummaryColumn) ? null : cursor.getString(lastRecallSummaryColumn);
                            Long lastRecallTime = cursor.isNull(lastRecallTimeColumn) ? null : Long.valueOf(cursor.getLong(lastRecallTimeColumn));
                            long progressUpdatedAt = cursor.getLong(progressUpdatedAtColumn);
                            // Stored 0 gives false and any non-zero gives true.
                            boolean aiEnabled = cursor.getInt(aiEnabledColumn) != 0;
                            String sessionMode = cursor.getString(sessionModeColumn);
                            String seriesId = cursor.isNull(seriesIdColumn) ? null : cursor.getString(seriesIdColumn);
                            String seriesName = cursor.isNull(seriesNameColumn) ? null : cursor.getString(seriesNameColumn);
                            Float seriesIndex = cursor.isNull(seriesIndexColumn) ? null : Float.valueOf(cursor.getFloat(seriesIndexColumn));
                            boolean pendingSeriesLookup = cursor.getInt(pendingSeriesLookupColumn) != 0;
                            String layoutSettings = cursor.isNull(layoutSettingsColumn) ? null : cursor.getString(layoutSettingsColumn);
                            String chapterIndexStatus = cursor.getString(chapterIndexStatusColumn);
                            int chapterIndexProgress = cursor.getInt(chapterIndexProgressColumn);
                            int chapterIndexTotal = cursor.getInt(chapterIndexTotalColumn);
                            Long chapterIndexUpdatedAt = cursor.isNull(chapterIndexUpdatedAtColumn) ? null : Long.valueOf(cursor.getLong(chapterIndexUpdatedAtColumn));
                            // Constructor arguments follow BookEntity's declared order, as in
                            // every other mapping here.
                            books.add(new BookEntity(id, title, author, isbn, publisher, publishedYear, coverPath, filePath,
                                    fileUri, storageType, calibreBookId, importKey, epubHash, bookUid, lastLocation,
                                    lastReadTime, addedTime, lastRecallLocator, lastRecallSummary, lastRecallTime,
                                    progressUpdatedAt, aiEnabled, sessionMode, seriesId, seriesName, seriesIndex,
                                    pendingSeriesLookup, layoutSettings, chapterIndexStatus, chapterIndexProgress,
                                    chapterIndexTotal, chapterIndexUpdatedAt));
                        }
                    } finally {
                        // Unlike case 0, the default path both closes the cursor and releases the
                        // query.
                        cursor.close();
                        // After release the task should not run call() again, since the statement
                        // has gone back to the pool.
                        query.release();
                    }
                    // Returned as Object; the caller casts to ArrayList of BookEntity.
                    return books;
                }
        }
    }

    // The reusable query of type 0 is released when the task is collected
    @Override
    public void finalize() throws Throwable {
        // Only type 0 keeps its query after call(), so only type 0 releases it here.
        switch (queryType) {
            case 0:
                // Hands the statement held by a type-0 task back to Room's pool once the task is
                // unreachable and the collector finalizes it.
                query.release();
                return;
            default:
                // All other types already released their query inside call(), so only the
                // superclass finalizer runs.
                super.finalize();
                return;
        }
    }
}
