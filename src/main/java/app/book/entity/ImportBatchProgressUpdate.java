/*
 * Writes a batch's progress counters, status, last error and update time onto one import_batches
 * row, matched by rowId, using the statement ImportDaos holds as updateProgress. The call binds
 * all nine placeholders in the SQL's order and runs the update in a transaction. It releases the
 * statement in an outer finally, so a failed update still returns the statement for reuse.
 */
package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;
import kotlin.Unit;

public final class ImportBatchProgressUpdate implements Callable<Unit> {
   public final ImportDaos daos;
   public final String status;
   public final int processedCount;
   public final int failedCount;
   public final int lastProcessedIndex;
   public final int linkingProcessed;
   public final int linkingTotal;
   public final String lastError;
   public final long updatedAt;
   public final long rowId;

   public ImportBatchProgressUpdate(ImportDaos daos, String status, int processedCount, int failedCount, int lastProcessedIndex, int linkingProcessed, int linkingTotal, String lastError, long updatedAt, long rowId) {
      this.daos = daos;
      this.status = status;
      this.processedCount = processedCount;
      this.failedCount = failedCount;
      this.lastProcessedIndex = lastProcessedIndex;
      this.linkingProcessed = linkingProcessed;
      this.linkingTotal = linkingTotal;
      this.lastError = lastError;
      this.updatedAt = updatedAt;
      this.rowId = rowId;
   }

   @Override
   public Unit call() {
      SharedSQLiteStatement query = this.daos.updateProgress;
      RoomDatabase database = this.daos.database;
      SupportSQLiteStatement statement = query.acquire();
      // Parameters are positional: 1 to 6 follow the SET list from status to linkingTotal, 8 is
      // updatedAt and 9 is the WHERE id.
      statement.bindString(1, this.status);
      statement.bindLong(2, this.processedCount);
      statement.bindLong(3, this.failedCount);
      statement.bindLong(4, this.lastProcessedIndex);
      statement.bindLong(5, this.linkingProcessed);
      statement.bindLong(6, this.linkingTotal);
      String error = this.lastError;
      // A null lastError is bound as SQL NULL, which clears the column instead of keeping an older
      // message.
      if (error == null) {
         statement.bindNull(7);
      } else {
         statement.bindString(7, error);
      }

      statement.bindLong(8, this.updatedAt);
      statement.bindLong(9, this.rowId);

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
