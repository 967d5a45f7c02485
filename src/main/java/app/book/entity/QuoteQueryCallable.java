package app.book.entity;

import android.database.Cursor;

import com.renvalor.reader.data.db.AppDatabase_Impl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import cursor.CursorColumns;
import dbutil.QueryRunner;
import query.RoomSqlQuery;

/**
 * Maps rows of a bound query to QuoteEntity. Every branch closes the cursor and releases the query
 * in finally, on success and on failure alike.
 */
public final class QuoteQueryCallable implements Callable {
    public final int kind;
    public final QuoteDao dao;
    public final RoomSqlQuery query;

    public QuoteQueryCallable(QuoteDao dao, RoomSqlQuery query, int kind) {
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
                    RoomSqlQuery query = this.query;
                    Cursor cursor = QueryRunner.query(database, query);
                    ArrayList list;
                    try {
                        // Indices are looked up by column name once, before any row is read, so
                        // the query may list its columns in any order, but each name must be
                        // present.
                        int idIndex = CursorColumns.columnIndexOrThrow(cursor, "id");
                        int sessionIdIndex = CursorColumns.columnIndexOrThrow(cursor, "sessionId");
                        int bookIdIndex = CursorColumns.columnIndexOrThrow(cursor, "bookId");
                        int bookTitleIndex = CursorColumns.columnIndexOrThrow(cursor, "bookTitle");
                        int bookAuthorIndex = CursorColumns.columnIndexOrThrow(cursor, "bookAuthor");
                        int sessionTextIndex = CursorColumns.columnIndexOrThrow(cursor, "sessionText");
                        int createdAtIndex = CursorColumns.columnIndexOrThrow(cursor, "createdAt");
                        // getCount only presizes the list; an empty result gives an empty list,
                        // never null.
                        list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            long sessionId = cursor.getLong(sessionIdIndex);
                            long bookId = cursor.getLong(bookIdIndex);
                            String bookTitle = cursor.getString(bookTitleIndex);
                            String bookAuthor = cursor.getString(bookAuthorIndex);
                            String sessionText = cursor.getString(sessionTextIndex);
                            long createdAt = cursor.getLong(createdAtIndex);
                            // Constructor arguments follow the column lookups above: id,
                            // sessionId, bookId, bookTitle, bookAuthor, sessionText, createdAt.
                            list.add(new QuoteEntity(id, sessionId, bookId, bookTitle, bookAuthor, sessionText, createdAt));
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    return list;
                }
            case 1:
                {
                    AppDatabase_Impl database = dao.database;
                    RoomSqlQuery query = this.query;
                    Cursor cursor = QueryRunner.query(database, query);
                    QuoteEntity entity;
                    try {
                        int idIndex = CursorColumns.columnIndexOrThrow(cursor, "id");
                        int sessionIdIndex = CursorColumns.columnIndexOrThrow(cursor, "sessionId");
                        int bookIdIndex = CursorColumns.columnIndexOrThrow(cursor, "bookId");
                        int bookTitleIndex = CursorColumns.columnIndexOrThrow(cursor, "bookTitle");
                        int bookAuthorIndex = CursorColumns.columnIndexOrThrow(cursor, "bookAuthor");
                        int sessionTextIndex = CursorColumns.columnIndexOrThrow(cursor, "sessionText");
                        int createdAtIndex = CursorColumns.columnIndexOrThrow(cursor, "createdAt");
                        // Only the first row is mapped; further rows are ignored and an empty
                        // result returns null.
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(idIndex);
                            long sessionId = cursor.getLong(sessionIdIndex);
                            long bookId = cursor.getLong(bookIdIndex);
                            String bookTitle = cursor.getString(bookTitleIndex);
                            String bookAuthor = cursor.getString(bookAuthorIndex);
                            String sessionText = cursor.getString(sessionTextIndex);
                            long createdAt = cursor.getLong(createdAtIndex);
                            entity = new QuoteEntity(id, sessionId, bookId, bookTitle, bookAuthor, sessionText, createdAt);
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
                    RoomSqlQuery query = this.query;
                    Cursor cursor = QueryRunner.query(database, query);
                    try {
                        // Reads column 0 of the first row as an int; with no row it returns 0, so
                        // an empty result and a zero value look the same to the caller.
                        return cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : Integer.valueOf(0);
                    } finally {
                        cursor.close();
                        query.release();
                    }
                }
        }
    }
}
