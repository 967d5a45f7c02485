package app.book.entity;

import android.database.Cursor;

import com.renvalor.reader.data.db.AppDatabase_Impl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import cursor.CursorColumns;
import dbutil.QueryRunner;
import query.RoomSqlQuery;

/**
 * Maps rows of a bound query to SeriesEntity from the columns id, display_name and series_key.
 * Each branch closes the cursor and releases the query in finally, on success and on failure
 * alike.
 */
public final class SeriesQueryCallable implements Callable {
    public final int kind;
    public final SeriesDao dao;
    public final RoomSqlQuery query;

    public SeriesQueryCallable(SeriesDao dao, RoomSqlQuery query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final Object call() {
        // kinds 0 and 1 read the first row, any other all rows
        switch (this.kind) {
            case 0:
                {
                    AppDatabase_Impl database = dao.database;
                    RoomSqlQuery query = this.query;
                    Cursor cursor = QueryRunner.query(database, query);
                    SeriesEntity entity;
                    try {
                        // Indices are looked up by name, so the query's column order does not
                        // matter; a missing column fails before any row is read.
                        int idIndex = CursorColumns.columnIndexOrThrow(cursor, "id");
                        int displayNameIndex = CursorColumns.columnIndexOrThrow(cursor, "display_name");
                        int seriesKeyIndex = CursorColumns.columnIndexOrThrow(cursor, "series_key");
                        // Only the first row is mapped; an empty result returns null.
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(idIndex);
                            String displayName = cursor.getString(displayNameIndex);
                            String seriesKey = cursor.getString(seriesKeyIndex);
                            // The constructor takes the display name first, then id, then key,
                            // unlike the column order; keep the arguments in this order.
                            entity = new SeriesEntity(displayName, id, seriesKey);
                        } else {
                            entity = null;
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    return entity;
                }
            // Same mapping as kind 0; SeriesDao.getSeriesById uses this kind.
            case 1:
                {
                    AppDatabase_Impl database = dao.database;
                    RoomSqlQuery query = this.query;
                    Cursor cursor = QueryRunner.query(database, query);
                    SeriesEntity entity;
                    try {
                        int idIndex = CursorColumns.columnIndexOrThrow(cursor, "id");
                        int displayNameIndex = CursorColumns.columnIndexOrThrow(cursor, "display_name");
                        int seriesKeyIndex = CursorColumns.columnIndexOrThrow(cursor, "series_key");
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(idIndex);
                            String displayName = cursor.getString(displayNameIndex);
                            String seriesKey = cursor.getString(seriesKeyIndex);
                            entity = new SeriesEntity(displayName, id, seriesKey);
                        } else {
                            entity = null;
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    return entity;
                }
            // Any kind other than 0 and 1 reads every row; an empty result gives an empty list,
            // not null.
            default:
                {
                    AppDatabase_Impl database = dao.database;
                    RoomSqlQuery query = this.query;
                    Cursor cursor = QueryRunner.query(database, query);
                    ArrayList list;
                    try {
                        int idIndex = CursorColumns.columnIndexOrThrow(cursor, "id");
                        int displayNameIndex = CursorColumns.columnIndexOrThrow(cursor, "display_name");
                        int seriesKeyIndex = CursorColumns.columnIndexOrThrow(cursor, "series_key");
                        list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            String displayName = cursor.getString(displayNameIndex);
                            String seriesKey = cursor.getString(seriesKeyIndex);
                            // Same argument order as the single-row branches: name, id, key.
                            list.add(new SeriesEntity(displayName, id, seriesKey));
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    return list;
                }
        }
    }
}
