/*
 * Groups the database handle with the insertion adapter and the four import_batches statements
 * (SqlStatement kinds 0 to 3) that the import tasks acquire: progress, finish, work assignment,
 * and the purge of finished batches.
 */
package app.book.entity;

import com.renvalor.reader.data.db.AppDatabase_Impl;

/**
 * Adapters and shared statements used by the import batch queries.
 */
public final class ImportDaos {
   public final AppDatabase_Impl database;

   public final EntityInsertion entityInsertion;

   public final SqlStatement updateProgress;

   public final SqlStatement finishBatch;

   public final SqlStatement updateWork;

   public final SqlStatement deleteOldBatches;

   public ImportDaos(AppDatabase_Impl db) {
      this.database = db;
      this.entityInsertion = new EntityInsertion(db, 0);
      this.updateProgress = new SqlStatement(db, 0);
      this.finishBatch = new SqlStatement(db, 1);
      this.updateWork = new SqlStatement(db, 2);
      this.deleteOldBatches = new SqlStatement(db, 3);
   }
}
