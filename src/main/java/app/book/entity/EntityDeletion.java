/*
 * Turns a kind number into one Room delete or update statement and binds an entity's values to it.
 * createQuery supplies the SQL, and bind fills the SET placeholders through EntityInsertion's
 * shared binders before binding the id again for the WHERE clause. Binding is by position, so the
 * column order of each UPDATE must stay equal to the order those binders use.
 */
package app.book.entity;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The delete or update adapter of each entity, picked by kind: 0 updates a book's whole row,
 * 1 deletes a book, 2 deletes a highlight, 3 updates a highlight's whole row, 4 updates a reading
 * session's whole row. Each matches its row by id.
 */
public final class EntityDeletion extends EntityDeletionOrUpdateAdapter<Object> {
    /**
     * Fixed at construction. Any value other than 0 to 3 falls to the reading-session update in
     * both switches, so createQuery and bind always agree.
     */
    public final int kind;

    public EntityDeletion(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                // OR ABORT means a constraint conflict caused by the new values stops this
                // statement and undoes its changes rather than replacing another row. The SET list
                // has 32 placeholders, and the WHERE id is the 33rd.
                return "UPDATE OR ABORT `books` SET `id` = ?,`title` = ?,`author` = ?,`isbn` = ?,`publisher` = ?,`publishedYear` = ?,`coverPath` = ?,`filePath` = ?,`fileUri` = ?,`storageType` = ?,`calibreBookId` = ?,`importKey` = ?,`epub_hash` = ?,`book_uid` = ?,`lastLocation` = ?,`lastReadTime` = ?,`addedTime` = ?,`lastRecallLocator` = ?,`lastRecallSummary` = ?,`lastRecallTime` = ?,`progress_updated_at` = ?,`aiEnabled` = ?,`sessionMode` = ?,`seriesId` = ?,`seriesName` = ?,`seriesIndex` = ?,`pendingSeriesLookup` = ?,`layoutSettings` = ?,`chapterIndexStatus` = ?,`chapterIndexProgress` = ?,`chapterIndexTotal` = ?,`chapterIndexUpdatedAt` = ? WHERE `id` = ?";
            case 1:
                return "DELETE FROM `books` WHERE `id` = ?";
            case 2:
                return "DELETE FROM `highlights` WHERE `id` = ?";
            case 3:
                return "UPDATE OR ABORT `highlights` SET `id` = ?,`highlightUuid` = ?,`bookId` = ?,`locator` = ?,`selectedText` = ?,`color` = ?,`note` = ?,`createdAt` = ?,`updatedAt` = ?,`deletedAt` = ? WHERE `id` = ?";
            default:
                return "UPDATE OR ABORT `reading_sessions` SET `id` = ?,`bookId` = ?,`startCfi` = ?,`endCfi` = ?,`startTime` = ?,`endTime` = ?,`summary` = ?,`summaryTitle` = ?,`embedding` = ?,`sessionText` = ? WHERE `id` = ?";
        }
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // The entity must be of the class its kind names; any other class throws
        // ClassCastException at the cast.
        switch (this.kind) {
            case 0: {
                BookEntity book = (BookEntity) entity;
                EntityInsertion.bindBook(statement, book);
                // bindBook fills placeholders 1 to 32. Placeholder 33 is the WHERE id, so the row
                // is found by the entity's own id, and id is set to itself.
                statement.bindLong(33, book.getId());
                return;
            }
            case 1:
                // A delete has a single placeholder, the id; no other field of the entity is read.
                statement.bindLong(1, ((BookEntity) entity).getId());
                return;
            case 2:
                statement.bindLong(1, ((HighlightEntity) entity).getId());
                return;
            case 3: {
                HighlightEntity highlight = (HighlightEntity) entity;
                EntityInsertion.bindHighlight(statement, highlight);
                // bindHighlight fills the ten SET placeholders, and 11 is the WHERE id.
                statement.bindLong(11, highlight.getId());
                return;
            }
            default: {
                SessionEntity session = (SessionEntity) entity;
                EntityInsertion.bindSession(statement, session);
                // As with highlights, bindSession fills placeholders 1 to 10, and 11 is the WHERE
                // id.
                statement.bindLong(11, session.getId());
            }
        }
    }
}
