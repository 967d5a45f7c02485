/*
 * Holds the prepared write helpers for one database. The constructor binds an insert adapter, two
 * statement adapters and three shared statements to the given database and exposes them as final
 * fields, so callers reuse these instances instead of building new ones.
 */
package app.book.entity;

import com.renvalor.reader.data.db.AppDatabase_Impl;

public final class DaoProvider {
    public final AppDatabase_Impl database;

    public final EntityInsertion insertAdapter;

    public final SqlStatement updateAdapter;

    public final SqlStatement upsertAdapter;

    public final SharedSqlStatement clearStatement;

    public final SharedSqlStatement resetStatement;

    public final SharedSqlStatement deleteStatement;

    public DaoProvider(final AppDatabase_Impl __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertion(__db, 9);
        new EntityDeletion(__db, 4);
        this.updateAdapter = new SqlStatement(__db, 28);
        this.upsertAdapter = new SqlStatement(__db, 29);
        this.clearStatement = new SharedSqlStatement(__db, 0);
        this.resetStatement = new SharedSqlStatement(__db, 1);
        this.deleteStatement = new SharedSqlStatement(__db, 2);
    }
}
