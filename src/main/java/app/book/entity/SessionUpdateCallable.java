/*
 * Runs one of two id-bound write statements of a DaoProvider inside a transaction: kind 0 runs the
 * deleteStatement and any other kind the resetStatement. Both branches acquire the shared
 * statement, bind the id, execute, commit, release and return Unit, so callers get no row count.
 */
package app.book.entity;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.SharedSQLiteStatement;
import kotlin.Unit;

public final class SessionUpdateCallable implements Callable {
    public final int kind;
    public final DaoProvider dao;
    /**
     * Bound at index 1 in both branches; the same value serves either statement.
     */
    public final long id;

    public SessionUpdateCallable(DaoProvider dao, long id, int kind) {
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
                    DaoProvider dao = this.dao;
                    SharedSQLiteStatement firstIdStatement = dao.deleteStatement;
                    RoomDatabase database = dao.database;
                    SupportSQLiteStatement statement = firstIdStatement.acquire();
                    // The id fills placeholder 1, so the statement must take the id as its first
                    // argument.
                    statement.bindLong(1, id);
                    try {
                        database.beginTransaction();
                        try {
                            // An exception here skips setTransactionSuccessful, so endTransaction
                            // rolls back, and the outer finally still releases the statement.
                            statement.executeUpdateDelete();
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    } finally {
                        firstIdStatement.release(statement);
                    }
                    // Unit.INSTANCE stands for a Kotlin Unit result; the affected-row count from
                    // executeUpdateDelete is dropped.
                    return Unit.INSTANCE;
                }
            default:
                {
                    DaoProvider dao = this.dao;
                    // Same sequence as kind 0, run on resetStatement; any kind other than 0 lands
                    // here.
                    SharedSQLiteStatement secondIdStatement = dao.resetStatement;
                    RoomDatabase database = dao.database;
                    SupportSQLiteStatement statement = secondIdStatement.acquire();
                    statement.bindLong(1, id);
                    try {
                        database.beginTransaction();
                        try {
                            statement.executeUpdateDelete();
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    } finally {
                        secondIdStatement.release(statement);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
