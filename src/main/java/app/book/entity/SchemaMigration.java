/*
 * Upgrades the SQLite schema of the reading app through Room's Migration hook. Each instance
 * carries a start and end version for Room, plus a kind that selects one block of SQL to run in
 * migrate(). The blocks add columns to books, highlights, reading_sessions and import_batches.
 * They also create the chapter, full-text, entity, series and import tables, rebuild the books
 * table in place, and backfill derived values such as epub_hash, book_uid and highlight UUIDs.
 * Some blocks read columns that other blocks add, such as epub_hash and importKey, so instances
 * must be registered for version pairs that make those columns exist first.
 */
package app.book.entity;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import dbutil.ComposableSingletons;

public final class SchemaMigration extends Migration {
    // Selects which schema step this migration applies.
    public final int kind;

    /**
     * Room uses startVersion and endVersion to choose this migration. The kind only picks the SQL
     * and is independent of those numbers.
     */
    public SchemaMigration(int startVersion, int endVersion, int kind) {
        super(startVersion, endVersion);
        this.kind = kind;
    }

    /**
     * Room runs this inside a transaction, so a failing statement rolls back the whole step.
     */
    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        switch (kind) {
            case 0:
                // These columns are nullable with a NULL default, so existing rows need no
                // backfill.
                database.execSQL("ALTER TABLE books ADD COLUMN seriesId TEXT DEFAULT NULL");
                database.execSQL("ALTER TABLE books ADD COLUMN seriesName TEXT DEFAULT NULL");
                database.execSQL("ALTER TABLE books ADD COLUMN seriesIndex REAL DEFAULT NULL");
                return;
            case 1:
                // SQLite only accepts ADD COLUMN ... NOT NULL when a non-null default is given.
                // Existing rows get 0.
                database.execSQL("ALTER TABLE books ADD COLUMN pendingSeriesLookup INTEGER NOT NULL DEFAULT 0");
                return;
            case 2:
                database.execSQL("ALTER TABLE books ADD COLUMN layoutSettings TEXT DEFAULT NULL");
                return;
            case 3:
                // The two unique indexes allow one row per (bookId, chapterIdx) and one per
                // (bookId, href). Any earlier chapters_fts is dropped so that the next batch
                // creates it fresh.
                ComposableSingletons.executeAll(database,
                    "CREATE TABLE IF NOT EXISTS chapters (\n    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n    bookId INTEGER NOT NULL,\n    chapterIdx INTEGER NOT NULL,\n    href TEXT NOT NULL,\n    title TEXT,\n    textSanitized TEXT NOT NULL,\n    textLen INTEGER NOT NULL,\n    createdAt INTEGER NOT NULL\n)",
                    "CREATE UNIQUE INDEX IF NOT EXISTS index_chapters_bookId_chapterIdx ON chapters(bookId, chapterIdx)",
                    "CREATE UNIQUE INDEX IF NOT EXISTS index_chapters_bookId_href ON chapters(bookId, href)",
                    "DROP TABLE IF EXISTS chapters_fts");
                // chapters_fts is an external-content FTS4 table over chapters: it indexes
                // textSanitized without storing it, so these triggers must keep it in step.
                // Deletes and the old half of an update run before the row changes, because the
                // FTS4 delete reads the old text back from chapters.
                ComposableSingletons.executeAll(database,
                    "CREATE VIRTUAL TABLE IF NOT EXISTS chapters_fts USING fts4(\n    textSanitized,\n    content=`chapters`\n)",
                    "CREATE TRIGGER IF NOT EXISTS chapters_ai AFTER INSERT ON chapters BEGIN\n    INSERT INTO chapters_fts(rowid, textSanitized) VALUES (new.id, new.textSanitized);\nEND",
                    "CREATE TRIGGER IF NOT EXISTS chapters_ad BEFORE DELETE ON chapters BEGIN\n    DELETE FROM chapters_fts WHERE docid = old.id;\nEND",
                    "CREATE TRIGGER IF NOT EXISTS chapters_au BEFORE UPDATE ON chapters BEGIN\n    DELETE FROM chapters_fts WHERE docid = old.id;\n    INSERT INTO chapters_fts(rowid, textSanitized) VALUES (new.id, new.textSanitized);\nEND");
                // The unique (bookId, name) index keeps one counter row per name per book. The new
                // books columns default so that existing books start as 'pending' with 0 progress.
                ComposableSingletons.executeAll(database,
                    "CREATE TABLE IF NOT EXISTS entity_mentions (\n    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n    bookId INTEGER NOT NULL,\n    name TEXT NOT NULL,\n    mentionCount INTEGER NOT NULL,\n    firstChapterIdx INTEGER NOT NULL,\n    lastChapterIdx INTEGER NOT NULL\n)",
                    "CREATE UNIQUE INDEX IF NOT EXISTS index_entity_mentions_bookId_name ON entity_mentions(bookId, name)",
                    "ALTER TABLE books ADD COLUMN chapterIndexStatus TEXT NOT NULL DEFAULT 'pending'",
                    "ALTER TABLE books ADD COLUMN chapterIndexProgress INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE books ADD COLUMN chapterIndexTotal INTEGER NOT NULL DEFAULT 0");
                // chapterIndexUpdatedAt stays NULL until indexing first records a time.
                database.execSQL("ALTER TABLE books ADD COLUMN chapterIndexUpdatedAt INTEGER DEFAULT NULL");
                return;
            case 4:
                // A unique index on importKey rejects duplicate keys. SQLite treats NULLs as
                // distinct, however, so any number of books can keep the NULL default.
                ComposableSingletons.executeAll(database,
                    "ALTER TABLE books ADD COLUMN importKey TEXT DEFAULT NULL",
                    "CREATE UNIQUE INDEX IF NOT EXISTS index_books_importKey ON books(importKey)",
                    "CREATE TABLE IF NOT EXISTS import_batches (\n    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n    workId TEXT,\n    mode TEXT NOT NULL,\n    status TEXT NOT NULL,\n    totalCount INTEGER NOT NULL,\n    processedCount INTEGER NOT NULL,\n    failedCount INTEGER NOT NULL,\n    chunkSize INTEGER NOT NULL,\n    payloadPath TEXT NOT NULL,\n    lastProcessedIndex INTEGER NOT NULL,\n    lastError TEXT,\n    createdAt INTEGER NOT NULL,\n    updatedAt INTEGER NOT NULL,\n    finishedAt INTEGER\n)",
                    "CREATE INDEX IF NOT EXISTS index_import_batches_status ON import_batches(status)");
                return;
            case 5:
                // Keeps only the highest-id row per bookId. For example, if book 1 has rows with
                // ids 3 and 7, row 3 is deleted. This must run before the unique index below, or
                // CREATE UNIQUE INDEX would fail on the duplicates.
                database.execSQL("DELETE FROM pending_recalls\nWHERE id NOT IN (\n    SELECT id FROM (\n        SELECT MAX(id) AS id\n        FROM pending_recalls\n        GROUP BY bookId\n    )\n)");
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_pending_recalls_bookId ON pending_recalls(bookId)");
                return;
            case 6:
                database.execSQL("ALTER TABLE books ADD COLUMN epub_hash TEXT DEFAULT NULL");
                // Copies the importKey text before the first colon. For importKey "abc:12", INSTR
                // gives 4, so SUBSTR(importKey, 1, 3) yields "abc". Keys without a colon leave
                // epub_hash NULL.
                database.execSQL("UPDATE books \nSET epub_hash = SUBSTR(importKey, 1, INSTR(importKey, ':') - 1)\nWHERE importKey IS NOT NULL AND INSTR(importKey, ':') > 0");
                database.execSQL("DROP INDEX IF EXISTS index_books_epub_hash_notnull");
                return;
            case 7:
                // Removes the triggers and the FTS table so that both are recreated with the
                // definitions below, whatever an earlier schema had.
                ComposableSingletons.executeAll(database,
                    "DROP TRIGGER IF EXISTS chapters_ai",
                    "DROP TRIGGER IF EXISTS chapters_ad",
                    "DROP TRIGGER IF EXISTS chapters_au",
                    "DROP TABLE IF EXISTS chapters_fts");
                ComposableSingletons.executeAll(database,
                    "CREATE VIRTUAL TABLE IF NOT EXISTS chapters_fts USING fts4(\n    textSanitized,\n    content=`chapters`\n)",
                    "CREATE TRIGGER IF NOT EXISTS chapters_ai AFTER INSERT ON chapters BEGIN\n    INSERT INTO chapters_fts(rowid, textSanitized) VALUES (new.id, new.textSanitized);\nEND",
                    "CREATE TRIGGER IF NOT EXISTS chapters_ad BEFORE DELETE ON chapters BEGIN\n    DELETE FROM chapters_fts WHERE docid = old.id;\nEND",
                    "CREATE TRIGGER IF NOT EXISTS chapters_au BEFORE UPDATE ON chapters BEGIN\n    DELETE FROM chapters_fts WHERE docid = old.id;\n    INSERT INTO chapters_fts(rowid, textSanitized) VALUES (new.id, new.textSanitized);\nEND");
                // Creating an external-content FTS table and its triggers indexes nothing that
                // already exists, so every existing chapter is copied into the index here.
                database.execSQL("INSERT INTO chapters_fts(rowid, textSanitized)\nSELECT id, textSanitized FROM chapters");
                return;
            case 8:
                // ON DELETE CASCADE removes a series' aliases only when SQLite foreign-key
                // enforcement is switched on for the connection.
                ComposableSingletons.executeAll(database,
                    "CREATE TABLE IF NOT EXISTS series (\n    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n    display_name TEXT NOT NULL,\n    series_key TEXT NOT NULL\n)",
                    "CREATE UNIQUE INDEX IF NOT EXISTS index_series_series_key ON series(series_key)",
                    "CREATE TABLE IF NOT EXISTS series_aliases (\n    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n    series_id INTEGER NOT NULL,\n    alias_key TEXT NOT NULL,\n    alias_display TEXT,\n    FOREIGN KEY (series_id) REFERENCES series(id) ON DELETE CASCADE\n)",
                    "CREATE INDEX IF NOT EXISTS index_series_aliases_alias_key ON series_aliases(alias_key)");
                // Each alias key can appear once per series, while the non-unique alias_key index
                // serves lookups across series.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_series_aliases_series_id_alias_key ON series_aliases(series_id, alias_key)");
                return;
            case 9:
                // Rebuilds books by creating a new table, copying the rows, dropping the old table
                // and renaming. The INSERT column list and SELECT column list must name the same
                // columns in the same order, and every copied column must already exist in the old
                // books table.
                ComposableSingletons.executeAll(database,
                    "CREATE TABLE IF NOT EXISTS books_new (\n    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n    title TEXT NOT NULL,\n    author TEXT NOT NULL,\n    isbn TEXT DEFAULT NULL,\n    coverPath TEXT,\n    filePath TEXT NOT NULL,\n    importKey TEXT DEFAULT NULL,\n    epub_hash TEXT DEFAULT NULL,\n    lastLocation TEXT,\n    lastReadTime INTEGER,\n    addedTime INTEGER NOT NULL,\n    lastRecallLocator TEXT,\n    lastRecallSummary TEXT,\n    lastRecallTime INTEGER,\n    aiEnabled INTEGER NOT NULL DEFAULT 1,\n    sessionMode TEXT NOT NULL DEFAULT 'auto',\n    seriesId TEXT DEFAULT NULL,\n    seriesName TEXT DEFAULT NULL,\n    seriesIndex REAL DEFAULT NULL,\n    pendingSeriesLookup INTEGER NOT NULL DEFAULT 0,\n    layoutSettings TEXT DEFAULT NULL,\n    chapterIndexStatus TEXT NOT NULL DEFAULT 'pending',\n    chapterIndexProgress INTEGER NOT NULL DEFAULT 0,\n    chapterIndexTotal INTEGER NOT NULL DEFAULT 0,\n    chapterIndexUpdatedAt INTEGER DEFAULT NULL\n)",
                    "INSERT INTO books_new (\n    id,\n    title,\n    author,\n    isbn,\n    coverPath,\n    filePath,\n    importKey,\n    epub_hash,\n    lastLocation,\n    lastReadTime,\n    addedTime,\n    lastRecallLocator,\n    lastRecallSummary,\n    lastRecallTime,\n    aiEnabled,\n    sessionMode,\n    seriesId,\n    seriesName,\n    seriesIndex,\n    pendingSeriesLookup,\n    layoutSettings,\n    chapterIndexStatus,\n    chapterIndexProgress,\n    chapterIndexTotal,\n    chapterIndexUpdatedAt\n)\nSELECT\n    id,\n    title,\n    author,\n    isbn,\n    coverPath,\n    filePath,\n    importKey,\n    epub_hash,\n    lastLocation,\n    lastReadTime,\n    addedTime,\n    lastRecallLocator,\n    lastRecallSummary,\n    lastRecallTime,\n    aiEnabled,\n    sessionMode,\n    seriesId,\n    seriesName,\n    seriesIndex,\n    pendingSeriesLookup,\n    layoutSettings,\n    chapterIndexStatus,\n    chapterIndexProgress,\n    chapterIndexTotal,\n    chapterIndexUpdatedAt\nFROM books",
                    "DROP TABLE books",
                    "ALTER TABLE books_new RENAME TO books");
                // Dropping the old table also dropped its indexes, so the importKey index is
                // recreated on the renamed table.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_books_importKey ON books(importKey)");
                return;
            case 10:
                database.execSQL("ALTER TABLE books ADD COLUMN fileUri TEXT DEFAULT NULL");
                // Existing rows receive 'APP_COPY' through the NOT NULL default.
                database.execSQL("ALTER TABLE books ADD COLUMN storageType TEXT NOT NULL DEFAULT 'APP_COPY'");
                return;
            case 11:
                database.execSQL("ALTER TABLE books ADD COLUMN calibreBookId TEXT DEFAULT NULL");
                return;
            case 12:
                // These are the two columns that ImportBatchLoader reads as linkingProcessed and
                // linkingTotal. Existing batches start at 0.
                database.execSQL("ALTER TABLE import_batches ADD COLUMN linkingProcessed INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE import_batches ADD COLUMN linkingTotal INTEGER NOT NULL DEFAULT 0");
                return;
            case 13:
                database.execSQL("ALTER TABLE books ADD COLUMN publisher TEXT DEFAULT NULL");
                database.execSQL("ALTER TABLE books ADD COLUMN publishedYear INTEGER DEFAULT NULL");
                return;
            case 14:
                // book_uid is first filled from a lowercased, non-empty epub_hash.
                ComposableSingletons.executeAll(database,
                    "ALTER TABLE books ADD COLUMN book_uid TEXT DEFAULT NULL",
                    "ALTER TABLE books ADD COLUMN progress_updated_at INTEGER NOT NULL DEFAULT 0",
                    "CREATE INDEX IF NOT EXISTS index_books_book_uid ON books(book_uid)",
                    "UPDATE books SET book_uid = lower(epub_hash) WHERE book_uid IS NULL AND epub_hash IS NOT NULL AND epub_hash != ''");
                // The first UPDATE fills only rows still without a book_uid, using the importKey
                // prefix when it is at least 16 characters and all hex. NOT GLOB '*[^0-9a-fA-F]*'
                // rejects any prefix that contains a non-hex character, so "ABCDEF0123456789:5"
                // yields "abcdef0123456789". The second sets progress_updated_at to the latest of
                // the three times, with NULL counted as 0.
                ComposableSingletons.executeAll(database,
                    "UPDATE books\nSET book_uid = lower(SUBSTR(importKey, 1, INSTR(importKey, ':') - 1))\nWHERE book_uid IS NULL\n  AND importKey IS NOT NULL\n  AND INSTR(importKey, ':') > 0\n  AND LENGTH(SUBSTR(importKey, 1, INSTR(importKey, ':') - 1)) >= 16\n  AND SUBSTR(importKey, 1, INSTR(importKey, ':') - 1) NOT GLOB '*[^0-9a-fA-F]*'",
                    "UPDATE books\nSET progress_updated_at = max(\n    COALESCE(lastReadTime, 0),\n    COALESCE(lastRecallTime, 0),\n    COALESCE(addedTime, 0)\n)",
                    "ALTER TABLE highlights ADD COLUMN highlightUuid TEXT NOT NULL DEFAULT ''",
                    "ALTER TABLE highlights ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0");
                // Each highlight whose UUID is still '' gets 32 lowercase hex characters from 16
                // random bytes. The unique index comes last, because while many rows share '' it
                // could not be built.
                ComposableSingletons.executeAll(database,
                    "ALTER TABLE highlights ADD COLUMN deletedAt INTEGER DEFAULT NULL",
                    "UPDATE highlights SET highlightUuid = lower(hex(randomblob(16))) WHERE highlightUuid = ''",
                    "UPDATE highlights SET updatedAt = createdAt WHERE updatedAt = 0",
                    "CREATE UNIQUE INDEX IF NOT EXISTS index_highlights_highlightUuid ON highlights(highlightUuid)");
                return;
            case 15:
                database.execSQL("ALTER TABLE books ADD COLUMN isbn TEXT DEFAULT NULL");
                return;
            case 16:
                database.execSQL("ALTER TABLE books ADD COLUMN aiEnabled INTEGER NOT NULL DEFAULT 1");
                return;
            case 17:
                // Creates pending_recalls without a per-book limit. The dedupe step (kind 5) later
                // enforces one row per bookId.
                database.execSQL("\n                    CREATE TABLE IF NOT EXISTS pending_recalls (\n                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                        sessionId INTEGER NOT NULL,\n                        bookId INTEGER NOT NULL,\n                        bookTitle TEXT NOT NULL,\n                        bookAuthor TEXT NOT NULL,\n                        sessionText TEXT NOT NULL,\n                        createdAt INTEGER NOT NULL\n                    )\n                ");
                return;
            case 18:
                database.execSQL("ALTER TABLE reading_sessions ADD COLUMN sessionText TEXT DEFAULT NULL");
                return;
            case 19:
                database.execSQL("ALTER TABLE reading_sessions ADD COLUMN summaryTitle TEXT DEFAULT NULL");
                return;
            case 20:
                // Existing books get 'auto'. The bookmarks table is removed in the same step.
                database.execSQL("ALTER TABLE books ADD COLUMN sessionMode TEXT NOT NULL DEFAULT 'auto'");
                database.execSQL("DROP TABLE IF EXISTS bookmarks");
                return;
            // Every kind outside 0–20 lands here and sets sessionMode to 'auto' on every book row.
            default:
                database.execSQL("UPDATE books SET sessionMode = 'auto'");
                return;
        }
    }
}
