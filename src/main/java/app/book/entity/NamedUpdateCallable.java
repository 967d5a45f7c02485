/*
 * Runs one write statement inside a transaction, binding two strings and a long. The target is a
 * SeriesDao or a DaoProvider, chosen by kind. call() acquires that target's shared statement,
 * executes it, commits and releases it.
 */
package app.book.entity;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.SharedSQLiteStatement;
import kotlin.Unit;

public final class NamedUpdateCallable implements Callable {
    public final int kind;
    /**
     * Typed as Object because kind decides the cast; a target that doesn't match kind throws
     * ClassCastException in call().
     */
    public final Object target;
    public final String firstText;
    public final String secondText;
    public final long value;

    public NamedUpdateCallable(Object target, String firstText, String secondText, long value, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstText = firstText;
        this.secondText = secondText;
        this.value = value;
    }

    @Override
    public final Object call() {
        // kind 0 runs on a SeriesDao, any other on a DaoProvider
        switch (this.kind) {
            case 0:
                {
                    SeriesDao target = (SeriesDao) this.target;
                    SharedSQLiteStatement deleteAdapter = target.deleteAdapter;
                    RoomDatabase database = target.database;
                    SupportSQLiteStatement statement = deleteAdapter.acquire();
                    // Bind positions 1, 2 and 3 receive firstText, secondText and value, so the
                    // statement's placeholders must follow that order.
                    statement.bindString(1, firstText);
                    statement.bindString(2, this.secondText);
                    statement.bindLong(3, this.value);
                    try {
                        database.beginTransaction();
                        try {
                            // If the update throws, setTransactionSuccessful is skipped and
                            // endTransaction rolls the work back; the outer finally still releases
                            // the statement so the shared adapter can hand it out again.
                            statement.executeUpdateDelete();
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    } finally {
                        deleteAdapter.release(statement);
                    }
                    // Unit.INSTANCE gives Kotlin callers a Unit result; the affected-row count is
                    // discarded.
                    return Unit.INSTANCE;
                }
            default:
                {
                    // Same acquire, bind, transact and release sequence as kind 0, this time on
                    // the DaoProvider's upsertAdapter.
                    DaoProvider target = (DaoProvider) this.target;
                    SharedSQLiteStatement textStatement = target.upsertAdapter;
                    RoomDatabase database = target.database;
                    SupportSQLiteStatement statement = textStatement.acquire();
                    statement.bindString(1, firstText);
                    statement.bindString(2, this.secondText);
                    statement.bindLong(3, this.value);
                    try {
                        database.beginTransaction();
                        try {
                            statement.executeUpdateDelete();
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    } finally {
                        textStatement.release(statement);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
