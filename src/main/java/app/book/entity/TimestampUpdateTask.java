/*
 * Records a book's last reading location through BookDaos.updateLastLocation (SqlStatement kind
 * 12), in one transaction, and returns Unit.
 */
package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;
import kotlin.Unit;

public final class TimestampUpdateTask implements Callable {

   public final BookDaos daos;
   public final String value;
   public final long start;
   public final long end;

   public TimestampUpdateTask(BookDaos daos, String value, long start, long end) {
      this.daos = daos;
      this.value = value;
      this.start = start;
      this.end = end;
   }

   @Override
   public Object call() {
      BookDaos bookDaos = this.daos;
      SharedSQLiteStatement query = bookDaos.updateLastLocation;
      RoomDatabase database = bookDaos.database;
      SupportSQLiteStatement statement = query.acquire();
      // value fills lastLocation, and start is bound twice so lastReadTime and progress_updated_at
      // are equal. end fills the WHERE id and picks the row; for example, start 1000 and end 7
      // stamp 1000 on book 7.
      statement.bindString(1, this.value);
      long time = this.start;
      statement.bindLong(2, time);
      statement.bindLong(3, time);
      statement.bindLong(4, this.end);

      try {
         database.beginTransaction();

         try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
         } finally {
            database.endTransaction();
         }
      } finally {
         query.release(statement);
      }

      return Unit.INSTANCE;
   }
}
