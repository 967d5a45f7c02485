/*
 * Builds statement adapters over one database at construction and looks up a highlight by uuid as
 * a suspending Room query. The adapters are public final fields, so callables can read them
 * together with the database to acquire and run statements.
 */
package app.book.entity;

import android.os.CancellationSignal;

import com.renvalor.reader.data.db.AppDatabase_Impl;

import kotlin.coroutines.Continuation;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;

public final class HighlightDao {
    public final AppDatabase_Impl database;
    public final EntityInsertion insertAdapter;
    public final EntityDeletion updateAdapter;
    public final SqlStatement deleteAdapter;
    public final SqlStatement setFlagAdapter;
    public final SqlStatement clearAdapter;

    public HighlightDao(final AppDatabase_Impl __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertion(__db, 4);
        new EntityDeletion(__db, 2);
        this.updateAdapter = new EntityDeletion(__db, 3);
        this.deleteAdapter = new SqlStatement(__db, 21);
        this.setFlagAdapter = new SqlStatement(__db, 22);
        this.clearAdapter = new SqlStatement(__db, 23);
    }

    /**
     * Binds the uuid and runs the query through CoroutinesRoom.execute with a new
     * CancellationSignal; the result is delivered through $completion.
     */
    public final Object findByUuid(final String uuid, final Continuation<? super HighlightEntity> $completion) {
        final String _sql = "SELECT * FROM highlights WHERE highlightUuid = ?";
        // Acquires a pooled query with one argument slot for the single placeholder; bind indexes
        // start at 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, uuid);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        // The kind value 1 and the bound statement are handed to the callable together with this
        // DAO, which supplies the database.
        final HighlightQueryCallable _callable = new HighlightQueryCallable(HighlightDao.this, _statement, 1);
        return CoroutinesRoom.execute(HighlightDao.this.database, false, _cancellationSignal, _callable, $completion);
    }
}
