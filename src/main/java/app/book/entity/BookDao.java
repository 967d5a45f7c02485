/*
 * Keeps a database reference and an insert adapter built from it at construction; the class has no
 * query methods.
 */
package app.book.entity;

import com.renvalor.reader.data.db.AppDatabase_Impl;

public final class BookDao {
    public final AppDatabase_Impl database;
    public final EntityInsertion insertAdapter;

    public BookDao(final AppDatabase_Impl __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertion(__db, 6);
        new EntityInsertion(__db, 7);
    }
}
