/*
 * Holds the database and three adapters built at construction. It exposes updateById, which runs
 * QuoteCallable's update branch as a suspending Room call.
 */
package app.book.entity;

import com.renvalor.reader.data.db.AppDatabase_Impl;

import kotlin.coroutines.Continuation;
import androidx.room.CoroutinesRoom;

public final class QuoteDao {
    public final AppDatabase_Impl database;
    public final EntityInsertion insertAdapter;
    public final SqlStatement deleteAdapter;
    public final SqlStatement updateAdapter;

    public QuoteDao(final AppDatabase_Impl __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertion(__db, 5);
        this.deleteAdapter = new SqlStatement(__db, 24);
        this.updateAdapter = new SqlStatement(__db, 25);
    }

    public final Object updateById(final long id, final Continuation $completion) {
        final QuoteCallable _callable = new QuoteCallable(this, id, 1);
        // true asks Room to run the callable inside a transaction; the suspended result is the
        // Integer row count from QuoteCallable.
        return CoroutinesRoom.execute(database, true, _callable, $completion);
    }
}
