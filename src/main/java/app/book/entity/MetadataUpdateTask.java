/*
 * Rewrites a book's file location fields (filePath, fileUri, storageType and coverPath) through
 * BookDaos.updateFileInfo in one transaction.
 */
package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;
import kotlin.Unit;

public final class MetadataUpdateTask implements Callable<Unit> {

   public final BookDaos daos;
   public final String first;
   public final String second;
   public final String third;
   public final String fourth;
   public final long updatedAt;

   public MetadataUpdateTask(BookDaos daos, String first, String second, String third, String fourth, long updatedAt) {
      this.daos = daos;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
      this.updatedAt = updatedAt;
   }

   @Override
   public Unit call() {
      SharedSQLiteStatement query = this.daos.updateFileInfo;
      RoomDatabase database = this.daos.database;
      SupportSQLiteStatement statement = query.acquire();
      // first fills filePath and third fills storageType, both bound without a null check. second
      // (fileUri) and fourth (coverPath) may be null, which clears their columns.
      statement.bindString(1, this.first);
      String text = this.second;
      if (text == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, text);
      }

      statement.bindString(3, this.third);
      text = this.fourth;
      if (text == null) {
         statement.bindNull(4);
      } else {
         statement.bindString(4, text);
      }

      // updatedAt is bound to the WHERE id, so it picks which book row changes; a value that
      // matches no row updates nothing.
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
         // Releasing in the outer finally returns the shared statement even if the transaction
         // fails.
         query.release(statement);
      }

      return Unit.INSTANCE;
   }
}
