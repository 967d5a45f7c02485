/*
 * Writes one boolean into a book row's pendingSeriesLookup column through the shared statement
 * held by BookDaos, inside its own transaction, and returns Unit so it can run as a Callable.
 */
package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;
import kotlin.Unit;

public final class FlagUpdateTask implements Callable {

   public final BookDaos daos;
   public final boolean enabled;
   public final long rowId;

   public FlagUpdateTask(BookDaos daos, boolean enabled, long rowId) {
      this.daos = daos;
      this.enabled = enabled;
      this.rowId = rowId;
   }

   @Override
   public Object call() {
      BookDaos bookDaos = this.daos;
      SharedSQLiteStatement query = bookDaos.updatePendingSeriesLookup;
      RoomDatabase database = bookDaos.database;
      SupportSQLiteStatement statement = query.acquire();
      // SQLite has no boolean type, so true is stored as 1 and false as 0.
      statement.bindLong(1, (long)(this.enabled ? 1 : 0));
      statement.bindLong(2, this.rowId);

      try {
         database.beginTransaction();

         try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
         } finally {
            database.endTransaction();
         }
      } finally {
         // The outer finally returns the shared statement even when the transaction throws.
         query.release(statement);
      }

      return Unit.INSTANCE;
   }
}
