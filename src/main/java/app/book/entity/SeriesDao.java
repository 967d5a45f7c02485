/*
 * Holds the database and series adapters built at construction. It loads one series by id as a
 * suspending Room query that does not open a transaction.
 */
package app.book.entity;

import android.os.CancellationSignal;

import com.renvalor.reader.data.db.AppDatabase_Impl;

import kotlin.coroutines.Continuation;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;

public final class SeriesDao {
    public final AppDatabase_Impl database;
    public final EntityInsertion insertAdapter;
    public final SqlStatement deleteAdapter;

    public SeriesDao(final AppDatabase_Impl __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertion(__db, 8);
        this.deleteAdapter = new SqlStatement(__db, 26);
        new SqlStatement(__db, 27);
    }

    public final Object getSeriesById(final long id, final Continuation $completion) {
        // One argument slot for the single placeholder; the id is then bound at index 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM series WHERE id = ?", 1);
        _statement.bindLong(1, id);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        // Kind 1 makes SeriesQueryCallable map the first row to a SeriesEntity, or return null
        // when no row matches.
        final SeriesQueryCallable _callable = new SeriesQueryCallable(this, _statement, 1);
        return CoroutinesRoom.execute(database, false, _cancellationSignal, _callable, $completion);
    }
}
