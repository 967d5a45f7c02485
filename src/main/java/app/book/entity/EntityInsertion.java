/*
 * Chooses one Room insert statement by kind and binds an entity's fields to it by position.
 * createQuery and bind switch on the same kind, and each getter list in bind follows the column
 * order of its INSERT. bindBook, bindHighlight and bindSession are shared with EntityDeletion,
 * whose full-row updates list the same columns in the same order. bindAll maps each value's Java
 * type to a SQLite bind call.
 */
package app.book.entity;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The insert adapter of each entity, picked by kind: 0 import_batches, 1 books (a book saved again
 * replaces its row), 2 chapters,
 * 3 entity_mentions, 4 highlights, 5 pending_recalls, 6 series_aliases (an alias that the series
 * already has is kept), 7 series_aliases, 8 series, 9 reading_sessions. An id of 0 lets SQLite
 * assign one.
 */
public final class EntityInsertion extends EntityInsertionAdapter<Object> {
    /**
     * Kinds 9 and above, and negative kinds, fall to the reading_sessions insert in both switches.
     */
    public final int kind;

    public EntityInsertion(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                // nullif(?, 0) turns a bound id of 0 into NULL before the insert, so the key is
                // assigned by SQLite; any other id is inserted as given. Under OR ABORT, a
                // constraint conflict fails the statement.
                return "INSERT OR ABORT INTO `import_batches` (`id`,`workId`,`mode`,`status`,`totalCount`,`processedCount`,`failedCount`,`linkingProcessed`,`linkingTotal`,`chunkSize`,`payloadPath`,`lastProcessedIndex`,`lastError`,`createdAt`,`updatedAt`,`finishedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 1:
                // OR REPLACE removes any row whose unique key conflicts before inserting, so
                // saving a book with an existing id rewrites its whole row. Its 32 placeholders
                // match bindBook.
                return "INSERT OR REPLACE INTO `books` (`id`,`title`,`author`,`isbn`,`publisher`,`publishedYear`,`coverPath`,`filePath`,`fileUri`,`storageType`,`calibreBookId`,`importKey`,`epub_hash`,`book_uid`,`lastLocation`,`lastReadTime`,`addedTime`,`lastRecallLocator`,`lastRecallSummary`,`lastRecallTime`,`progress_updated_at`,`aiEnabled`,`sessionMode`,`seriesId`,`seriesName`,`seriesIndex`,`pendingSeriesLookup`,`layoutSettings`,`chapterIndexStatus`,`chapterIndexProgress`,`chapterIndexTotal`,`chapterIndexUpdatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 2:
                return "INSERT OR ABORT INTO `chapters` (`id`,`bookId`,`chapterIdx`,`href`,`title`,`textSanitized`,`textLen`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            case 3:
                // Also OR REPLACE: a mention row that conflicts with an existing one takes that
                // row's place instead of failing.
                return "INSERT OR REPLACE INTO `entity_mentions` (`id`,`bookId`,`name`,`mentionCount`,`firstChapterIdx`,`lastChapterIdx`) VALUES (nullif(?, 0),?,?,?,?,?)";
            case 4:
                return "INSERT OR ABORT INTO `highlights` (`id`,`highlightUuid`,`bookId`,`locator`,`selectedText`,`color`,`note`,`createdAt`,`updatedAt`,`deletedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            case 5:
                return "INSERT OR ABORT INTO `pending_recalls` (`id`,`sessionId`,`bookId`,`bookTitle`,`bookAuthor`,`sessionText`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            case 6:
                // OR IGNORE drops a row that breaks a unique constraint without raising an error,
                // where kind 7's OR ABORT fails instead. Both take the same four values.
                return "INSERT OR IGNORE INTO `series_aliases` (`id`,`series_id`,`alias_key`,`alias_display`) VALUES (nullif(?, 0),?,?,?)";
            case 7:
                return "INSERT OR ABORT INTO `series_aliases` (`id`,`series_id`,`alias_key`,`alias_display`) VALUES (nullif(?, 0),?,?,?)";
            case 8:
                return "INSERT OR ABORT INTO `series` (`id`,`display_name`,`series_key`) VALUES (nullif(?, 0),?,?)";
            default:
                return "INSERT OR ABORT INTO `reading_sessions` (`id`,`bookId`,`startCfi`,`endCfi`,`startTime`,`endTime`,`summary`,`summaryTitle`,`embedding`,`sessionText`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
        }
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        switch (this.kind) {
            case 0: {
                BatchImportEntity e = (BatchImportEntity) entity;
                // These 16 getters follow the column list of case 0 in createQuery, one per
                // placeholder; reordering either side shifts every later value into the wrong
                // column.
                bindAll(statement, e.getId(), e.getWorkId(), e.getMode(), e.getStatus(), e.getTotalCount(),
                        e.getProcessedCount(), e.getFailedCount(), e.getLinkingProcessed(), e.getLinkingTotal(),
                        e.getChunkSize(), e.getPayloadPath(), e.getLastProcessedIndex(), e.getLastError(),
                        e.getCreatedAt(), e.getUpdatedAt(), e.getFinishedAt());
                return;
            }
            case 1:
                bindBook(statement, (BookEntity) entity);
                return;
            case 2: {
                ChapterEntity e = (ChapterEntity) entity;
                bindAll(statement, e.getId(), e.getBookId(), e.getChapterIdx(), e.getHref(), e.getTitle(),
                        e.getTextSanitized(), e.getTextLen(), e.getCreatedAt());
                return;
            }
            case 3: {
                EntityMentionEntity e = (EntityMentionEntity) entity;
                bindAll(statement, e.getId(), e.getBookId(), e.getName(), e.getMentionCount(),
                        e.getFirstChapterIdx(), e.getLastChapterIdx());
                return;
            }
            case 4:
                bindHighlight(statement, (HighlightEntity) entity);
                return;
            case 5: {
                PendingRecallEntity e = (PendingRecallEntity) entity;
                bindAll(statement, e.getId(), e.getSessionId(), e.getBookId(), e.getBookTitle(), e.getBookAuthor(),
                        e.getSessionText(), e.getCreatedAt());
                return;
            }
            case 6:
            // Kinds 6 and 7 differ only in conflict handling, so they share one binding.
            case 7: {
                SeriesAliasEntity e = (SeriesAliasEntity) entity;
                bindAll(statement, e.getId(), e.getSeriesId(), e.getAliasKey(), e.getDisplayAlias());
                return;
            }
            case 8: {
                SeriesEntity e = (SeriesEntity) entity;
                // getDisplay_name and getSeries_key fill display_name and series_key, which are
                // placeholders 2 and 3 after the id.
                bindAll(statement, e.getId(), e.getDisplay_name(), e.getSeries_key());
                return;
            }
            default:
                bindSession(statement, (SessionEntity) entity);
        }
    }

    /**
     * Package-private so that EntityDeletion's book update can bind these same 32 values and then
     * add its WHERE id as placeholder 33.
     */
    static void bindBook(SupportSQLiteStatement statement, BookEntity e) {
        bindAll(statement, e.getId(), e.getTitle(), e.getAuthor(), e.getIsbn(), e.getPublisher(), e.getPublishedYear(),
                e.getCoverPath(), e.getFilePath(), e.getFileUri(), e.getStorageType(), e.getCalibreBookId(),
                e.getImportKey(), e.getEpubHash(), e.getBookUid(), e.getLastLocation(), e.getLastReadTime(),
                e.getAddedTime(), e.getLastRecallLocator(), e.getLastRecallSummary(), e.getLastRecallTime(),
                e.getProgressUpdatedAt(), e.getAiEnabled(), e.getSessionMode(), e.getSeriesId(), e.getSeriesName(),
                e.getSeriesIndex(), e.getPendingSeriesLookup(), e.getLayoutSettings(), e.getChapterIndexStatus(),
                e.getChapterIndexProgress(), e.getChapterIndexTotal(), e.getChapterIndexUpdatedAt());
    }

    /**
     * Shared by the kind 4 insert and EntityDeletion's highlight update; it binds ten values,
     * placeholders 1 to 10.
     */
    static void bindHighlight(SupportSQLiteStatement statement, HighlightEntity e) {
        bindAll(statement, e.getId(), e.getHighlightUuid(), e.getBookId(), e.getLocator(), e.getSelectedText(),
                e.getColor(), e.getNote(), e.getCreatedAt(), e.getUpdatedAt(), e.getDeletedAt());
    }

    /**
     * Shared by the default insert and EntityDeletion's session update; it binds ten values in
     * reading_sessions column order.
     */
    static void bindSession(SupportSQLiteStatement statement, SessionEntity e) {
        bindAll(statement, e.getId(), e.getBookId(), e.getStartCfi(), e.getEndCfi(), e.getStartTime(), e.getEndTime(),
                e.getSummary(), e.getSummaryTitle(), e.getEmbedding(), e.getSessionText());
    }

    /** Binds the values to placeholders 1, 2, ... in order; booleans as 0 or 1, null as NULL. */
    static void bindAll(SupportSQLiteProgram statement, Object... values) {
        // SQLite placeholders count from 1, hence index = i + 1. Nothing is bound past
        // values.length.
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            int index = i + 1;
            // null is tested first because it matches no instanceof test and would otherwise reach
            // the Number cast.
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof String) {
                statement.bindString(index, (String) value);
            } else if (value instanceof Boolean) {
                // SQLite has no boolean type, so true becomes 1 and false becomes 0.
                statement.bindLong(index, ((Boolean) value) ? 1L : 0L);
            } else if (value instanceof Float || value instanceof Double) {
                // Float and Double keep their fraction through bindDouble. A Float is widened
                // first, so 0.1f binds as 0.10000000149011612.
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else {
                // Every remaining value must be a Number or the cast throws ClassCastException.
                // longValue widens ints, so a chapter index of 3 binds as 3L.
                statement.bindLong(index, ((Number) value).longValue());
            }
        }
    }
}
