/*
 * Holds one database handle plus the insertion, deletion and shared update statements that the
 * book tasks in this package read from its fields. Each statement is built once here. Every task
 * that uses the same field therefore reuses one SharedSQLiteStatement, which hands out its
 * compiled statement through acquire and takes it back through release.
 */
package app.book.entity;

import com.renvalor.reader.data.db.AppDatabase_Impl;

/**
 * Adapters and shared statements used by the book queries.
 */
public final class BookDaos {
   public final AppDatabase_Impl database;

   public final EntityInsertion bookInsertion;

   public final EntityDeletion bookDeletion;

   public final SqlStatement updateLastLocation;

   public final SqlStatement updateRecallState;

   public final SqlStatement updateSessionMode;

   public final SqlStatement updatePendingSeriesLookup;

   public final SqlStatement updateLayoutSettings;

   public final SqlStatement deleteBook;

   public final SqlStatement updateChapterIndexStatus;

   public final SqlStatement updateSeriesName;

   public final SqlStatement updateSeriesId;

   public final SqlStatement updateBookUid;

   public final SqlStatement updateEpubHash;

   public final SqlStatement updateProgress;

   public final SqlStatement updateFileInfo;

   public BookDaos(AppDatabase_Impl db) {
      this.database = db;
      this.bookInsertion = new EntityInsertion(db, 1);
      new EntityDeletion(db, 0);
      this.bookDeletion = new EntityDeletion(db, 1);
      // Each kept statement gets the SqlStatement kind whose SQL matches the field. For example,
      // kind 12 writes lastLocation, lastReadTime and progress_updated_at by id.
      this.updateLastLocation = new SqlStatement(db, 12);
      this.updateRecallState = new SqlStatement(db, 13);
      new SqlStatement(db, 14);
      this.updateSessionMode = new SqlStatement(db, 15);
      this.updatePendingSeriesLookup = new SqlStatement(db, 16);
      this.updateLayoutSettings = new SqlStatement(db, 17);
      this.deleteBook = new SqlStatement(db, 4);
      this.updateChapterIndexStatus = new SqlStatement(db, 5);
      this.updateSeriesName = new SqlStatement(db, 6);
      this.updateSeriesId = new SqlStatement(db, 7);
      this.updateBookUid = new SqlStatement(db, 8);
      this.updateEpubHash = new SqlStatement(db, 9);
      // Kind 10 updates reading progress on books, while ImportDaos keeps an import_batches
      // statement under the same field name.
      this.updateProgress = new SqlStatement(db, 10);
      this.updateFileInfo = new SqlStatement(db, 11);
   }

   /** The database, under the getter that DuplicateResolver reads it by. */
   public AppDatabase_Impl getDatabase() {
      return this.database;
   }
}
