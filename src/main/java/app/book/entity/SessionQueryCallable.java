/*
 * Runs a bound query on a DaoProvider's database and maps rows with ten session columns to
 * SessionEntity values. Kinds 0 and 2 and the default share the same list mapping, so they differ
 * only in which bound query the caller supplied. Kind 1 returns one entity or null. The
 * DaoProvider contributes just its database. Every branch closes the cursor and releases the query
 * in finally, so an instance serves a single call.
 */
package app.book.entity;

import android.database.Cursor;

import com.renvalor.reader.data.db.AppDatabase_Impl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

public final class SessionQueryCallable implements Callable {
    /**
     * Set once at construction; since the default branch maps lists, an unexpected value still
     * yields a list rather than an error.
     */
    public final int kind;
    public final DaoProvider dao;
    /**
     * Bound before construction and released by call(), after which it must not be used.
     */
    public final RoomSQLiteQuery query;

    public SessionQueryCallable(DaoProvider dao, RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final Object call() {
        // kind 1 reads the first row, every other kind all rows
        switch (this.kind) {
            case 0:
                {
                    // Only the database is taken from the DaoProvider; the query itself carries
                    // the SQL and its arguments.
                    AppDatabase_Impl database = dao.database;
                    RoomSQLiteQuery query = this.query;
                    // No cancellation signal is passed, and the cursor is not copied.
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    ArrayList list;
                    try {
                        // All ten indexes are resolved by name up front; a missing column throws
                        // before any row is read, and the finally block still closes the cursor
                        // and releases the query.
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int bookIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bookId");
                        int startCfiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startCfi");
                        int endCfiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endCfi");
                        int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                        int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
                        int summaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
                        int summaryTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summaryTitle");
                        int embeddingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "embedding");
                        int sessionTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionText");
                        // Preallocated from getCount; an empty result returns an empty list.
                        list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            long bookId = cursor.getLong(bookIdIndex);
                            // startCfi and endCfi are read directly with getString, while the five
                            // columns below check isNull first and become null for SQL NULL.
                            String startCfi = cursor.getString(startCfiIndex);
                            String endCfi = cursor.getString(endCfiIndex);
                            // startTime is a primitive long, whereas endTime is boxed so that SQL
                            // NULL stays null instead of reading as 0.
                            long startTime = cursor.getLong(startTimeIndex);
                            // Example: a row whose endTime is NULL maps to endTime null; a row
                            // holding 1200 maps to Long 1200.
                            Long endTime = cursor.isNull(endTimeIndex) ? null : Long.valueOf(cursor.getLong(endTimeIndex));
                            String summary = cursor.isNull(summaryIndex) ? null : cursor.getString(summaryIndex);
                            String summaryTitle = cursor.isNull(summaryTitleIndex) ? null : cursor.getString(summaryTitleIndex);
                            String embedding = cursor.isNull(embeddingIndex) ? null : cursor.getString(embeddingIndex);
                            String sessionText = cursor.isNull(sessionTextIndex) ? null : cursor.getString(sessionTextIndex);
                            // Arguments follow the column order: id, bookId, the two CFIs, the two
                            // times, summary, summaryTitle, embedding, sessionText.
                            list.add(new SessionEntity(id, bookId, startCfi, endCfi, startTime, endTime, summary, summaryTitle, embedding, sessionText));
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    // The raw list is returned as Object from call().
                    return list;
                }
            case 1:
                {
                    AppDatabase_Impl database = dao.database;
                    RoomSQLiteQuery query = this.query;
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    Object result;
                    try {
                        // The same ten columns are required as in the list branches, so a
                        // single-row query must select them all, for example with SELECT *.
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int bookIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bookId");
                        int startCfiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startCfi");
                        int endCfiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endCfi");
                        int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                        int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
                        int summaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
                        int summaryTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summaryTitle");
                        int embeddingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "embedding");
                        int sessionTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionText");
                        // moveToFirst is false on an empty result, so result stays null; rows
                        // after the first are ignored.
                        boolean moveToFirst = cursor.moveToFirst();
                        // sessionText starts null and takes the column value only when the column
                        // is not NULL, like the other optional columns.
                        String sessionText = null;
                        result = null;
                        if (moveToFirst) {
                            long id = cursor.getLong(idIndex);
                            long bookId = cursor.getLong(bookIdIndex);
                            String startCfi = cursor.getString(startCfiIndex);
                            String endCfi = cursor.getString(endCfiIndex);
                            long startTime = cursor.getLong(startTimeIndex);
                            // Example: endTime NULL gives null and 5000 gives Long 5000; getLong
                            // alone would turn NULL into 0.
                            Long endTime = cursor.isNull(endTimeIndex) ? null : Long.valueOf(cursor.getLong(endTimeIndex));
                            String summary = cursor.isNull(summaryIndex) ? null : cursor.getString(summaryIndex);
                            String summaryTitle = cursor.isNull(summaryTitleIndex) ? null : cursor.getString(summaryTitleIndex);
                            String embedding = cursor.isNull(embeddingIndex) ? null : cursor.getString(embeddingIndex);
                            if (!cursor.isNull(sessionTextIndex)) {
                                sessionText = cursor.getString(sessionTextIndex);
                                result = sessionText;
                            }
                            // result is the built entity whenever a row exists.
                            result = new SessionEntity(id, bookId, startCfi, endCfi, startTime, endTime, summary, summaryTitle, embedding, sessionText);
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    // null means no row matched the bound query.
                    return result;
                }
            case 2:
                {
                    // Same list mapping as kind 0, line for line.
                    AppDatabase_Impl database = dao.database;
                    RoomSQLiteQuery query = this.query;
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    ArrayList list;
                    try {
                        // Indexes are looked up once per call, not per row, then reused inside the
                        // loop.
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int bookIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bookId");
                        int startCfiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startCfi");
                        int endCfiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endCfi");
                        int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                        int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
                        int summaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
                        int summaryTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summaryTitle");
                        int embeddingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "embedding");
                        int sessionTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionText");
                        list = new ArrayList<>(cursor.getCount());
                        // Each iteration builds one entity, so the list keeps the cursor's row
                        // order.
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            long bookId = cursor.getLong(bookIdIndex);
                            String startCfi = cursor.getString(startCfiIndex);
                            String endCfi = cursor.getString(endCfiIndex);
                            long startTime = cursor.getLong(startTimeIndex);
                            Long endTime = cursor.isNull(endTimeIndex) ? null : Long.valueOf(cursor.getLong(endTimeIndex));
                            String summary = cursor.isNull(summaryIndex) ? null : cursor.getString(summaryIndex);
                            String summaryTitle = cursor.isNull(summaryTitleIndex) ? null : cursor.getString(summaryTitleIndex);
                            // embedding is kept as the column's String value, with no parsing
                            // here.
                            String embedding = cursor.isNull(embeddingIndex) ? null : cursor.getString(embeddingIndex);
                            String sessionText = cursor.isNull(sessionTextIndex) ? null : cursor.getString(sessionTextIndex);
                            list.add(new SessionEntity(id, bookId, startCfi, endCfi, startTime, endTime, summary, summaryTitle, embedding, sessionText));
                        }
                    } finally {
                        // Release after close returns the query to Room's shared pool for reuse.
                        cursor.close();
                        query.release();
                    }
                    return list;
                }
            default:
                {
                    // The default branch also maps a list and is reached by any kind other than 0,
                    // 1 and 2.
                    AppDatabase_Impl database = dao.database;
                    RoomSQLiteQuery query = this.query;
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    ArrayList list;
                    try {
                        // Index lookup comes before the loop, so an empty cursor with a missing
                        // column still throws.
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int bookIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bookId");
                        int startCfiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startCfi");
                        int endCfiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endCfi");
                        int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
                        int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
                        int summaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
                        int summaryTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "summaryTitle");
                        int embeddingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "embedding");
                        int sessionTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionText");
                        // Capacity comes from getCount, and an empty result still returns a
                        // non-null list.
                        list = new ArrayList<>(cursor.getCount());
                        // moveToNext begins before the first row, so every row is visited once.
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            long bookId = cursor.getLong(bookIdIndex);
                            String startCfi = cursor.getString(startCfiIndex);
                            String endCfi = cursor.getString(endCfiIndex);
                            long startTime = cursor.getLong(startTimeIndex);
                            Long endTime = cursor.isNull(endTimeIndex) ? null : Long.valueOf(cursor.getLong(endTimeIndex));
                            String summary = cursor.isNull(summaryIndex) ? null : cursor.getString(summaryIndex);
                            String summaryTitle = cursor.isNull(summaryTitleIndex) ? null : cursor.getString(summaryTitleIndex);
                            String embedding = cursor.isNull(embeddingIndex) ? null : cursor.getString(embeddingIndex);
                            // sessionText, like summary and embedding, is null when the column
                            // holds SQL NULL.
                            String sessionText = cursor.isNull(sessionTextIndex) ? null : cursor.getString(sessionTextIndex);
                            list.add(new SessionEntity(id, bookId, startCfi, endCfi, startTime, endTime, summary, summaryTitle, embedding, sessionText));
                        }
                    } finally {
                        // Close, then release, in that order, on every exit including a failed
                        // getColumnIndexOrThrow.
                        cursor.close();
                        query.release();
                    }
                    return list;
                }
        }
    }
}
