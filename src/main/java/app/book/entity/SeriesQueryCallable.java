/*
 * Executes a bound query on a SeriesDao's database and maps rows with the columns id, display_name
 * and series_key to SeriesEntity values. The kind value chooses between a nullable single result
 * and a list. Each branch closes the cursor and releases the query in finally, so an instance is
 * good for one call.
 */
package app.book.entity;

import android.database.Cursor;

import com.renvalor.reader.data.db.AppDatabase_Impl;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

public final class SeriesQueryCallable implements Callable {
    public final int kind;
    public final SeriesDao dao;
    /**
     * Arrives already bound; call() releases it back to Room's pool, so it must not be run twice.
     */
    public final RoomSQLiteQuery query;

    public SeriesQueryCallable(SeriesDao dao, RoomSQLiteQuery query, int kind) {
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
                    RoomSQLiteQuery query = this.query;
                    // The null argument means no cancellation signal is attached to this cursor
                    // query.
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    SeriesEntity entity;
                    try {
                        // Indexes are looked up by name before moving, so a renamed column throws
                        // IllegalArgumentException even when no row matches.
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
                        int seriesKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "series_key");
                        // An empty result leaves entity null; only the first row is mapped even if
                        // the query returns more.
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(idIndex);
                            String displayName = cursor.getString(displayNameIndex);
                            String seriesKey = cursor.getString(seriesKeyIndex);
                            // The constructor takes id, display name and key, in column order.
                            entity = new SeriesEntity(id, displayName, seriesKey);
                        } else {
                            entity = null;
                        }
                    } finally {
                        // The cursor is closed and the query released whether mapping succeeds or
                        // throws.
                        cursor.close();
                        query.release();
                    }
                    return entity;
                }
            case 1:
                {
                    // Mapping is identical to kind 0, kept as its own case.
                    AppDatabase_Impl database = dao.database;
                    RoomSQLiteQuery query = this.query;
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    SeriesEntity entity;
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
                        int seriesKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "series_key");
                        // Example: with no row for the id, moveToFirst is false and getSeriesById
                        // resumes with null.
                        if (cursor.moveToFirst()) {
                            long id = cursor.getLong(idIndex);
                            String displayName = cursor.getString(displayNameIndex);
                            String seriesKey = cursor.getString(seriesKeyIndex);
                            entity = new SeriesEntity(id, displayName, seriesKey);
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
                    ArrayList list;
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
                        int seriesKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "series_key");
                        // Capacity comes from getCount; zero rows give an empty list, not null.
                        list = new ArrayList<>(cursor.getCount());
                        // moveToNext starts before the first row, so the loop visits every row
                        // once in cursor order.
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(idIndex);
                            String displayName = cursor.getString(displayNameIndex);
                            String seriesKey = cursor.getString(seriesKeyIndex);
                            // Same argument order as the single-row branches: id, name, key.
                            list.add(new SeriesEntity(id, displayName, seriesKey));
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    // The raw ArrayList of SeriesEntity leaves call() typed as Object.
                    return list;
                }
        }
    }
}
