/*
 * Writes one string column of a book row, chosen by kind: 0 sessionMode, 1 layoutSettings, 2
 * book_uid, and any other kind epub_hash. Each branch acquires the matching shared statement from
 * BookDaos and binds value first and timestamp second. It then runs the update in its own
 * transaction and releases the statement in an outer finally, after which the task returns Unit.
 */
package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;
import kotlin.Unit;

public final class StringLongUpdateTask implements Callable {

   public final int kind;
   public final BookDaos daos;
   public final String value;
   /**
    * In every branch timestamp fills the WHERE id placeholder, so it selects the book row instead
    * of storing a time.
    */
   public final long timestamp;

   public StringLongUpdateTask(BookDaos daos, String value, long timestamp, int kind) {
      this.kind = kind;
      this.daos = daos;
      this.value = value;
      this.timestamp = timestamp;
   }

   @Override
   public Object call() {
      switch (this.kind) {
         case 0:
            BookDaos sessionDaos = this.daos;
            SharedSQLiteStatement sessionQuery = sessionDaos.updateSessionMode;
            RoomDatabase sessionDatabase = sessionDaos.database;
            SupportSQLiteStatement sessionStatement = sessionQuery.acquire();
            // value is bound with no null branch, unlike the layout case below.
            sessionStatement.bindString(1, this.value);
            sessionStatement.bindLong(2, this.timestamp);

            try {
               sessionDatabase.beginTransaction();

               try {
                  sessionStatement.executeUpdateDelete();
                  // Success is marked only after the update returns; an exception skips it, and
                  // endTransaction rolls back.
                  sessionDatabase.setTransactionSuccessful();
               } finally {
                  sessionDatabase.endTransaction();
               }
            } finally {
               sessionQuery.release(sessionStatement);
            }
            // break leads to the shared return of Unit after the switch.
            break;
         case 1:
            BookDaos layoutDaos = this.daos;
            SharedSQLiteStatement layoutQuery = layoutDaos.updateLayoutSettings;
            RoomDatabase layoutDatabase = layoutDaos.database;
            SupportSQLiteStatement layoutStatement = layoutQuery.acquire();
            String settings = this.value;
            // Only layoutSettings accepts null, which is written as SQL NULL and clears the
            // column.
            if (settings == null) {
               layoutStatement.bindNull(1);
            } else {
               layoutStatement.bindString(1, settings);
            }

            layoutStatement.bindLong(2, this.timestamp);

            try {
               layoutDatabase.beginTransaction();

               try {
                  layoutStatement.executeUpdateDelete();
                  layoutDatabase.setTransactionSuccessful();
               } finally {
                  layoutDatabase.endTransaction();
               }
            } finally {
               // The release runs after the transaction closes, even when it failed, so the next
               // caller can reuse the statement.
               layoutQuery.release(layoutStatement);
            }
            break;
         case 2:
            BookDaos uidDaos = this.daos;
            SharedSQLiteStatement uidQuery = uidDaos.updateBookUid;
            RoomDatabase uidDatabase = uidDaos.database;
            SupportSQLiteStatement uidStatement = uidQuery.acquire();
            // book_uid takes value, and the row is chosen by timestamp as the id.
            uidStatement.bindString(1, this.value);
            uidStatement.bindLong(2, this.timestamp);

            try {
               uidDatabase.beginTransaction();

               try {
                  uidStatement.executeUpdateDelete();
                  uidDatabase.setTransactionSuccessful();
               } finally {
                  uidDatabase.endTransaction();
               }
            } finally {
               uidQuery.release(uidStatement);
            }
            break;
         // The default catches every kind other than 0, 1 and 2, so an unexpected kind updates
         // epub_hash instead of failing.
         default:
            BookDaos hashDaos = this.daos;
            SharedSQLiteStatement hashQuery = hashDaos.updateEpubHash;
            RoomDatabase hashDatabase = hashDaos.database;
            SupportSQLiteStatement hashStatement = hashQuery.acquire();
            hashStatement.bindString(1, this.value);
            hashStatement.bindLong(2, this.timestamp);

            try {
               hashDatabase.beginTransaction();

               try {
                  hashStatement.executeUpdateDelete();
                  hashDatabase.setTransactionSuccessful();
               } finally {
                  hashDatabase.endTransaction();
               }
            } finally {
               hashQuery.release(hashStatement);
            }
      }

      return Unit.INSTANCE;
   }
}
