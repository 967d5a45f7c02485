/*
 * Runs one of two import_batches updates, chosen by which constructor built the task, on the row
 * whose id is passed as updatedAt. The two constructors differ only in whether the long time or
 * the String message comes first, and that order sets kind. Time first finishes a batch; message
 * first records its work assignment. Either branch acquires a shared statement from ImportDaos,
 * runs it in a transaction and releases it in an outer finally.
 */
package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;
import kotlin.Unit;

public final class KeyedUpdateTask implements Callable<Unit> {

   public final int kind;
   public final ImportDaos daos;
   public final String key;
   public final String message;
   public final long time;
   public final long updatedAt;

   public KeyedUpdateTask(ImportDaos daos, String key, long time, String message, long updatedAt) {
      this.kind = 0;
      this.daos = daos;
      this.key = key;
      this.time = time;
      this.message = message;
      this.updatedAt = updatedAt;
   }

   public KeyedUpdateTask(ImportDaos daos, String key, String message, long time, long updatedAt) {
      this.kind = 1;
      this.daos = daos;
      this.key = key;
      this.message = message;
      this.time = time;
      this.updatedAt = updatedAt;
   }

   @Override
   public Unit call() {
      switch (this.kind) {
         case 0:
            ImportDaos finishDaos = this.daos;
            SharedSQLiteStatement finishQuery = finishDaos.finishBatch;
            RoomDatabase finishDatabase = finishDaos.database;
            SupportSQLiteStatement finishStatement = finishQuery.acquire();
            // key fills status, and time is bound twice so finishedAt and updatedAt get the same
            // value. The updatedAt field fills the WHERE id.
            finishStatement.bindString(1, this.key);
            finishStatement.bindLong(2, this.time);
            finishStatement.bindLong(3, this.time);
            String error = this.message;
            // A null message writes SQL NULL into lastError.
            if (error == null) {
               finishStatement.bindNull(4);
            } else {
               finishStatement.bindString(4, error);
            }

            finishStatement.bindLong(5, this.updatedAt);

            try {
               finishDatabase.beginTransaction();

               try {
                  finishStatement.executeUpdateDelete();
                  finishDatabase.setTransactionSuccessful();
               } finally {
                  finishDatabase.endTransaction();
               }
            } finally {
               finishQuery.release(finishStatement);
            }

            return Unit.INSTANCE;
         default:
           ImportDaos workDaos = this.daos;
           SharedSQLiteStatement workQuery = workDaos.updateWork;
           RoomDatabase workDatabase = workDaos.database;
           SupportSQLiteStatement workStatement = workQuery.acquire();
           // key fills workId, message fills payloadPath, time fills updatedAt, and the updatedAt
           // field fills the WHERE id. Unlike lastError above, message has no null branch here.
           workStatement.bindString(1, this.key);
           workStatement.bindString(2, this.message);
           workStatement.bindLong(3, this.time);
           workStatement.bindLong(4, this.updatedAt);

           try {
             workDatabase.beginTransaction();

             try {
                workStatement.executeUpdateDelete();
                workDatabase.setTransactionSuccessful();
             } finally {
                workDatabase.endTransaction();
             }
           } finally {
             workQuery.release(workStatement);
           }

           return Unit.INSTANCE;
      }
   }
}
