/*
 * Runs a bound highlights query on the DAO's database and turns each row into a HighlightEntity.
 * Columns are looked up by name, so the query's column order does not matter. call returns one
 * entity or null for kind 1 and a list for every other kind, and the same kind decides when the
 * query is released.
 */
package app.book.entity;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Maps the rows of a bound highlights query to HighlightEntity: kind 1 the first row or null,
 * any other kind every row. Kind 1 releases its query after the read; the others run again for
 * each change that an observer sees, so they release it in finalize.
 */
public final class HighlightQueryCallable implements Callable {
    public final int kind;
    public final HighlightDao dao;
    public final RoomSQLiteQuery query;

    public HighlightQueryCallable(HighlightDao dao, RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final Object call() {
        // false: the cursor is read in place, not copied first. No cancellation signal is passed.
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            // Sized to the row count, although kind 1 adds at most one element because of the
            // break below.
            ArrayList<HighlightEntity> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new HighlightEntity(
                        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "highlightUuid")),
                        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "bookId")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "locator")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "selectedText")),
                        cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "color")),
                        nullableString(cursor, "note"),
                        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "createdAt")),
                        cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt")),
                        nullableLong(cursor, "deletedAt")));
                // Kind 1 stops after the first row, so a query that matches many highlights still
                // yields only its first.
                if (kind == 1) {
                    break;
                }
            }
            if (kind == 1) {
                // An empty result gives null for kind 1 and an empty list for the other kinds.
                return list.isEmpty() ? null : list.get(0);
            }
            return list;
        } finally {
            // The cursor is closed on every path, including when a named column is missing and
            // getColumnIndexOrThrow throws.
            cursor.close();
            if (kind == 1) {
                // Kind 1 is read once, so its query goes back to Room here. The other kinds keep
                // it for later calls.
                query.release();
            }
        }
    }

    @Override
    protected void finalize() {
        if (kind != 1) {
            // The query is released only when this callable is collected, because it may be called
            // again until then.
            query.release();
        }
    }

    private static String nullableString(Cursor cursor, String column) {
        int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
        // note and deletedAt may be NULL, so isNull is checked first to keep NULL as null instead
        // of reading it as a value.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static Long nullableLong(Cursor cursor, String column) {
        int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }
}
