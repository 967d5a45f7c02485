/*
 * Runs either an insert or a delete of one BookEntity in its own transaction, with the kind chosen
 * by the caller at construction.
 */
package app.book.entity;

import androidx.room.RoomDatabase;
import java.util.concurrent.Callable;
import kotlin.Unit;

public final class InsertOrDeleteTask implements Callable<Object> {

   public final int kind;
   public final BookDaos daos;
   public final BookEntity entity;

   public InsertOrDeleteTask(BookDaos daos, BookEntity entity, int kind) {
      this.kind = kind;
      this.daos = daos;
      this.entity = entity;
   }

   @Override
   public Object call() {
      // Kind 0 inserts and returns the new row id as a Long. Every other kind deletes and returns
      // Unit, so the result type depends on the kind the caller passed.
      switch (this.kind) {
         case 0:
            BookDaos insertDaos = this.daos;
            RoomDatabase insertDatabase = insertDaos.database;
            insertDatabase.beginTransaction();

            Long id;
            try {
               id = insertDaos.bookInsertion.insertAndReturnId(this.entity);
               // Marking success before endTransaction commits the insert. If the insert throws,
               // this line is skipped and endTransaction rolls back.
               insertDatabase.setTransactionSuccessful();
            } finally {
               insertDatabase.endTransaction();
            }

            return id;
         default:
            BookDaos deleteDaos = this.daos;
            RoomDatabase deleteDatabase = deleteDaos.database;
            deleteDatabase.beginTransaction();

            try {
               deleteDaos.bookDeletion.handle(this.entity);
               deleteDatabase.setTransactionSuccessful();
            } finally {
               deleteDatabase.endTransaction();
            }

            return Unit.INSTANCE;
      }
   }
}
