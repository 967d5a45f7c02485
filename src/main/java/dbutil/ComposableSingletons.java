package dbutil;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** Schema helpers shared by the migrations. */
public final class ComposableSingletons {
    private ComposableSingletons() {
    }

    /** Runs each statement in order on the database. */
    public static void executeAll(SupportSQLiteDatabase database, String... statements) {
        for (String sql : statements) {
            database.execSQL(sql);
        }
    }
}
