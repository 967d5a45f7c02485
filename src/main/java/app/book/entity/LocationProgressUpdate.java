/*
 * Writes chapter indexing status and counters onto one books row through
 * BookDaos.updateChapterIndexStatus, inside a transaction, and returns Unit.
 */
package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;
import kotlin.Unit;

public final class LocationProgressUpdate implements Callable {

   public final BookDaos daos;
   public final String name;
   public final int count;
   public final int total;
   public final long progress;
   public final long updatedAt;

   public LocationProgressUpdate(BookDaos daos, String name, int count, int total, long progress, long updatedAt) {
      this.daos = daos;
      this.name = name;
      this.count = count;
      this.total = total;
      this.progress = progress;
      this.updatedAt = updatedAt;
   }

   @Override
   public Object call() {
      BookDaos bookDaos = this.daos;
      SharedSQLiteStatement query = bookDaos.updateChapterIndexStatus;
      RoomDatabase database = bookDaos.database;
      SupportSQLiteStatement statement = query.acquire();
      // Binding is positional: name goes to chapterIndexStatus, count to chapterIndexProgress,
      // total to chapterIndexTotal, progress to chapterIndexUpdatedAt, and updatedAt to the WHERE
      // id. That last field therefore selects the row.
      statement.bindString(1, this.name);
      statement.bindLong(2, this.count);
      statement.bindLong(3, this.total);
      statement.bindLong(4, this.progress);
      statement.bindLong(5, this.updatedAt);

      try {
         database.beginTransaction();

         try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
         } finally {
            database.endTransaction();
         }
      } finally {
         // The statement goes back to the shared slot whether or not the update succeeded.
         query.release(statement);
      }

      return Unit.INSTANCE;
   }
}
