/*
 * Supplies the SQL for the shared update and delete statements across several tables, picking the
 * text by an integer kind fixed at construction. SharedSQLiteStatement calls createQuery when it
 * needs to compile the statement. Callers then bind the placeholders by position in the order they
 * appear in the text, SET columns first and the WHERE value last.
 */
package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

// A shared statement whose SQL is picked by its kind.
public final class SqlStatement extends SharedSQLiteStatement {

   /**
    * Because kind never changes, one instance always compiles the same SQL, so the cached
    * statement stays valid across acquire and release.
    */
   public final int kind;

   public SqlStatement(RoomDatabase database, int kind) {
      super(database);
      this.kind = kind;
   }

   @Override
   public final String createQuery() {
      // Kinds 0 to 3 touch import_batches, 4 to 17 books, 18 to 20 chapters and entity_mentions,
      // 21 to 23 highlights, 24 and 25 pending_recalls, and 26 and 27 series. Kind 28, and any
      // kind not listed including negatives, goes to reading_sessions.
      switch (this.kind) {
         case 0:
            return "\n        UPDATE import_batches\n        SET status = ?,\n            processedCount = ?,\n            failedCount = ?,\n            lastProcessedIndex = ?,\n            linkingProcessed = ?,\n            linkingTotal = ?,\n            lastError = ?,\n            updatedAt = ?\n        WHERE id = ?\n        ";
         case 1:
            return "\n        UPDATE import_batches\n        SET status = ?,\n            finishedAt = ?,\n            updatedAt = ?,\n            lastError = ?\n        WHERE id = ?\n        ";
         case 2:
            return "\n        UPDATE import_batches\n        SET workId = ?,\n            payloadPath = ?,\n            updatedAt = ?\n        WHERE id = ?\n        ";
         case 3:
            // Only batches in a final status with a finishedAt earlier than the bound cutoff are
            // deleted; rows with a null finishedAt are kept.
            return "DELETE FROM import_batches WHERE status IN ('success','failed','cancelled') AND finishedAt IS NOT NULL AND finishedAt < ?";
         case 4:
            return "DELETE FROM books WHERE id = ?";
         case 5:
            return "\n        UPDATE books\n        SET chapterIndexStatus = ?,\n            chapterIndexProgress = ?,\n            chapterIndexTotal = ?,\n            chapterIndexUpdatedAt = ?\n        WHERE id = ?\n        ";
         case 6:
            return "UPDATE books SET seriesName = ? WHERE seriesId = ?";
         case 7:
            // Keyed by seriesId, this moves every book of a series at once. Binding the new id,
            // the new name and then the old id relabels all matching rows.
            return "UPDATE books SET seriesId = ?, seriesName = ? WHERE seriesId = ?";
         case 8:
            return "UPDATE books SET book_uid = ? WHERE id = ?";
         case 9:
            return "UPDATE books SET epub_hash = ? WHERE id = ?";
         case 10:
            return "\n        UPDATE books\n        SET lastLocation = ?,\n            lastReadTime = ?,\n            lastRecallLocator = ?,\n            lastRecallSummary = ?,\n            lastRecallTime = ?,\n            progress_updated_at = ?\n        WHERE id = ?\n        ";
         case 11:
            return "UPDATE books SET filePath = ?, fileUri = ?, storageType = ?, coverPath = ? WHERE id = ?";
         case 12:
            return "UPDATE books SET lastLocation = ?, lastReadTime = ?, progress_updated_at = ? WHERE id = ?";
         case 13:
            return "UPDATE books SET lastRecallLocator = ?, lastRecallSummary = ?, lastRecallTime = ?, progress_updated_at = ? WHERE id = ?";
         case 14:
            return "UPDATE books SET aiEnabled = ? WHERE id = ?";
         case 15:
            return "UPDATE books SET sessionMode = ? WHERE id = ?";
         case 16:
            return "UPDATE books SET pendingSeriesLookup = ? WHERE id = ?";
         case 17:
            return "UPDATE books SET layoutSettings = ? WHERE id = ?";
         case 18:
            return "DELETE FROM chapters WHERE bookId = ?";
         case 19:
            // Keeps the earlier chapters and drops the rest; for example, with bookId bound and 5
            // as the index, chapters 0 to 4 stay.
            return "DELETE FROM chapters WHERE bookId = ? AND chapterIdx >= ?";
         case 20:
            return "DELETE FROM entity_mentions WHERE bookId = ?";
         case 21:
            return "UPDATE highlights SET deletedAt = ?, updatedAt = ? WHERE id = ?";
         case 22:
            return "UPDATE highlights SET deletedAt = ?, updatedAt = ? WHERE bookId = ?";
         case 23:
            // Purges only rows already marked by kind 21 or 22, and both deletedAt and updatedAt
            // must be older than their bound cutoffs.
            return "DELETE FROM highlights WHERE deletedAt IS NOT NULL AND deletedAt < ? AND updatedAt < ?";
         case 24:
            return "DELETE FROM pending_recalls WHERE id = ?";
         case 25:
            return "DELETE FROM pending_recalls WHERE bookId = ?";
         case 26:
            return "UPDATE series SET display_name = ?, series_key = ? WHERE id = ?";
         case 27:
            return "DELETE FROM series WHERE id = ?";
         case 28:
            return "UPDATE reading_sessions SET endCfi = ? WHERE id = ?";
         default:
            return "UPDATE reading_sessions SET endCfi = ?, sessionText = ? WHERE id = ?";
      }
   }
}
