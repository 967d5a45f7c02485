/*
 * Runs one of two id-bound write statements of a QuoteDao inside a transaction. Kind 0 uses
 * deleteAdapter and returns Unit. Any other kind uses updateAdapter and returns the number of rows
 * changed. QuoteDao.updateById relies on that count by passing kind 1.
 */
package app.book.entity;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.SharedSQLiteStatement;
import kotlin.Unit;

public final class QuoteCallable implements Callable {
    public final int kind;
    public final QuoteDao dao;
    public final long id;

    public QuoteCallable(QuoteDao dao, long id, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.id = id;
    }

    @Override
    public final Object call() {
        // kind picks which of the dao's statements runs with the id
        switch (this.kind) {
            case 0:
                {
                    QuoteDao dao = this.dao;
                    SharedSQLiteStatement deleteAdapter = dao.deleteAdapter;
                    RoomDatabase database = dao.database;
                    SupportSQLiteStatement statement = deleteAdapter.acquire();
                    // The id is bound at index 1, the only slot this branch fills.
                    statement.bindLong(1, id);
                    try {
                        database.beginTransaction();
                        try {
                            // A failing update skips setTransactionSuccessful, so endTransaction
                            // rolls back; the statement is released either way.
                            statement.executeUpdateDelete();
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    } finally {
                        deleteAdapter.release(statement);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    QuoteDao dao = this.dao;
                    SharedSQLiteStatement updateAdapter = dao.updateAdapter;
                    RoomDatabase database = dao.database;
                    SupportSQLiteStatement statement = updateAdapter.acquire();
                    statement.bindLong(1, id);
                    Integer updated;
                    try {
                        database.beginTransaction();
                        try {
                            // executeUpdateDelete returns the affected-row count, which is
                            // autoboxed here; for example an id that matches no row yields 0.
                            updated = statement.executeUpdateDelete();
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    } finally {
                        updateAdapter.release(statement);
                    }
                    // updated is always assigned when this line is reached, because an exception
                    // from the update leaves through the finally blocks instead.
                    return updated;
                }
        }
    }
}
