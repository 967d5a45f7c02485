/*
 * Saves a book's reading position and last recall details onto one books row through
 * BookDaos.updateProgress (SqlStatement kind 10), in one transaction. Every value except the two
 * primitive longs may be null, and each null is written as SQL NULL. A call therefore overwrites
 * all five progress columns, not only the ones that are set.
 */
package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;
import kotlin.Unit;

public final class ReadingProgressUpdate implements Callable<Unit> {
   public final BookDaos daos;
   public final String lastLocation;
   /**
    * Boxed Longs let a missing time be stored as NULL instead of 0.
    */
   public final Long lastReadTime;
   public final String lastRecallLocator;
   public final String lastRecallSummary;
   public final Long lastRecallTime;
   public final long progressUpdatedAt;
   public final long bookRowId;

   public ReadingProgressUpdate(BookDaos daos, String lastLocation, Long lastReadTime, String lastRecallLocator, String lastRecallSummary, Long lastRecallTime, long progressUpdatedAt, long bookRowId) {
      this.daos = daos;
      this.lastLocation = lastLocation;
      this.lastReadTime = lastReadTime;
      this.lastRecallLocator = lastRecallLocator;
      this.lastRecallSummary = lastRecallSummary;
      this.lastRecallTime = lastRecallTime;
      this.progressUpdatedAt = progressUpdatedAt;
      this.bookRowId = bookRowId;
   }

   @Override
   public Unit call() {
      SharedSQLiteStatement query = this.daos.updateProgress;
      RoomDatabase database = this.daos.database;
      SupportSQLiteStatement statement = query.acquire();
      String text = this.lastLocation;
      if (text == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, text);
      }

      // The boxed Long is unboxed for bindLong only after the null check, which avoids a
      // NullPointerException.
      Long time = this.lastReadTime;
      if (time == null) {
         statement.bindNull(2);
      } else {
         statement.bindLong(2, time);
      }

      text = this.lastRecallLocator;
      if (text == null) {
         statement.bindNull(3);
      } else {
         statement.bindString(3, text);
      }

      text = this.lastRecallSummary;
      if (text == null) {
         statement.bindNull(4);
      } else {
         statement.bindString(4, text);
      }

      time = this.lastRecallTime;
      if (time == null) {
         statement.bindNull(5);
      } else {
         statement.bindLong(5, time);
      }

      // progressUpdatedAt always gets a value, and bookRowId picks the row; if no id matches,
      // nothing changes.
      statement.bindLong(6, this.progressUpdatedAt);
      statement.bindLong(7, this.bookRowId);

      try {
         database.beginTransaction();

         try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
         } finally {
            database.endTransaction();
         }
      } finally {
         // The statement is released even if the transaction throws, so the shared slot can be
         // reused.
         query.release(statement);
      }

      return Unit.INSTANCE;
   }
}
