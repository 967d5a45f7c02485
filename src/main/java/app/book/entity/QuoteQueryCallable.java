/*
 * Runs a bound RoomSQLiteQuery against a QuoteDao's database and turns the cursor into a result
 * whose shape depends on kind. It returns a list of PendingRecallEntity, one entity or null, or an
 * Integer. The DAO supplies only the database. The query arrives already bound and call() releases
 * it, so each instance can be run once.
 */
package app.book.entity;

import android.database.Cursor;

import com.renvalor.reader.data.db.AppDatabase_Impl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

/**
 * Maps rows of a bound query to PendingRecallEntity. Every branch closes the cursor and releases the query
 * in finally, on success and on failure alike.
 */
public final class QuoteQueryCallable implements Callable {
    public final int kind;
    public final QuoteDao dao;
    /**
     * Bound by the caller before construction and released at the end of call(), so it must not be
     * used again afterwards.
     */
    public final RoomSQLiteQuery query;

    public QuoteQueryCallable(QuoteDao dao, RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final Object call() {
        // kind 0 reads all rows, 1 the first row, any other a single count
        switch (this.kind) {
            case 0:
                {
                    AppDatabase_Impl database = dao.database;
                    RoomSQLiteQuery query = this.query;
                    // false skips copying the cursor and null passes no cancellation signal.
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    ArrayList list;
                    try {
                        // Column indexes are resolved by name before any row is read, so a missing
                        // column throws even on an empty result, and the finally block still
                        // closes the cursor.
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
                        int bookIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bookId");
                        int bookTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bookTitle");
                        int bookAuthorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bookAuthor");
                        int sessionTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionText");
                        int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
                        // Sized from getCount; an empty result returns an empty list, never null.
                        list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            long sessionId = cursor.getLong(sessionIdIndex);
                            long bookId = cursor.getLong(bookIdIndex);
                            String bookTitle = cursor.getString(bookTitleIndex);
                            String bookAuthor = cursor.getString(bookAuthorIndex);
                            String sessionText = cursor.getString(sessionTextIndex);
                            long createdAt = cursor.getLong(createdAtIndex);
                            // Arguments follow the column reads: id, sessionId, bookId, title,
                            // author, text, createdAt.
                            list.add(new PendingRecallEntity(id, sessionId, bookId, bookTitle, bookAuthor, sessionText, createdAt));
                        }
                    } finally {
                        // Closing first frees the cursor; release then returns the query object to
                        // Room's shared pool for reuse.
                        cursor.close();
                        query.release();
                    }
                    return list;
                }
            case 1:
                {
                    AppDatabase_Impl database = dao.database;
                    RoomSQLiteQuery query = this.query;
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    PendingRecallEntity entity;
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
                        int bookIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bookId");
                        int bookTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bookTitle");
                        int bookAuthorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bookAuthor");
                        int sessionTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sessionText");
                        int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
                        // moveToFirst is false on an empty result, which yields null; rows after
                        // the first are ignored.
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(idIndex);
                            long sessionId = cursor.getLong(sessionIdIndex);
                            long bookId = cursor.getLong(bookIdIndex);
                            String bookTitle = cursor.getString(bookTitleIndex);
                            String bookAuthor = cursor.getString(bookAuthorIndex);
                            String sessionText = cursor.getString(sessionTextIndex);
                            long createdAt = cursor.getLong(createdAtIndex);
                            entity = new PendingRecallEntity(id, sessionId, bookId, bookTitle, bookAuthor, sessionText, createdAt);
                        } else {
                            entity = null;
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    return entity;
                }
            default:
                {
                    AppDatabase_Impl database = dao.database;
                    RoomSQLiteQuery query = this.query;
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        // No column names are checked here: the first column of the first row is
                        // read as an int, and an empty result gives 0 rather than null.
                        return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : Integer.valueOf(0);
                    } finally {
                        cursor.close();
                        query.release();
                    }
                }
        }
    }
}
