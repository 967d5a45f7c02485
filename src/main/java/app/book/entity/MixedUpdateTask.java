/*
 * Runs one of two updates, depending on which constructor built the task. A BookDaos source
 * selects kind 0, which stores a book's recall locator, summary and time. A DaoProvider source
 * selects kind 1, which runs that provider's clearStatement. The source is kept as Object and cast
 * back in call; the cast matches kind because only the constructors set both.
 */
package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;
import kotlin.Unit;

public final class MixedUpdateTask implements Callable<Unit> {

   public final int kind;
   public final Object source;
   public final long timestamp;
   public final String name;
   public final String value;
   public final long updatedAt;

   public MixedUpdateTask(BookDaos source, String name, String value, long timestamp, long updatedAt) {
      this.kind = 0;
      this.source = source;
      this.timestamp = timestamp;
      this.name = name;
      this.value = value;
      this.updatedAt = updatedAt;
   }

   /**
    * Here the long comes before the two strings, and that order together with the source type
    * tells this constructor apart from the other.
    */
   public MixedUpdateTask(DaoProvider source, long timestamp, String name, String value, long updatedAt) {
      this.kind = 1;
      this.source = source;
      this.timestamp = timestamp;
      this.name = name;
      this.value = value;
      this.updatedAt = updatedAt;
   }

   @Override
   public Unit call() {
      switch (this.kind) {
         case 0:
            BookDaos bookDaos = (BookDaos)this.source;
            SharedSQLiteStatement recallQuery = bookDaos.updateRecallState;
            RoomDatabase bookDatabase = bookDaos.database;
            SupportSQLiteStatement recallStatement = recallQuery.acquire();
            // name fills lastRecallLocator and value fills lastRecallSummary, with no null branch
            // for either. timestamp is bound twice so lastRecallTime and progress_updated_at
            // match, and updatedAt is the WHERE id.
            recallStatement.bindString(1, this.name);
            recallStatement.bindString(2, this.value);
            long time = this.timestamp;
            recallStatement.bindLong(3, time);
            recallStatement.bindLong(4, time);
            recallStatement.bindLong(5, this.updatedAt);

            try {
               bookDatabase.beginTransaction();

               try {
                  recallStatement.executeUpdateDelete();
                  bookDatabase.setTransactionSuccessful();
               } finally {
                  bookDatabase.endTransaction();
               }
            } finally {
               recallQuery.release(recallStatement);
            }

            return Unit.INSTANCE;
         default:
            DaoProvider provider = (DaoProvider)this.source;
            SharedSQLiteStatement clearQuery = provider.clearStatement;
            RoomDatabase providerDatabase = provider.database;
            SupportSQLiteStatement clearStatement = clearQuery.acquire();
            // The placeholders here are, in order, timestamp, name, value and updatedAt. Only
            // value may be null, and it is then bound as SQL NULL.
            clearStatement.bindLong(1, this.timestamp);
            clearStatement.bindString(2, this.name);
            String text = this.value;
            if (text == null) {
               clearStatement.bindNull(3);
            } else {
               clearStatement.bindString(3, text);
            }

            clearStatement.bindLong(4, this.updatedAt);

            try {
               providerDatabase.beginTransaction();

               try {
                  clearStatement.executeUpdateDelete();
                  providerDatabase.setTransactionSuccessful();
               } finally {
                  providerDatabase.endTransaction();
               }
            } finally {
               clearQuery.release(clearStatement);
            }

            return Unit.INSTANCE;
      }
   }
}
