/*
 * Implements the Room open-helper delegate for schema version 25. createAllTables runs every
 * CREATE statement in order. dropAllTables removes the chapter triggers and the FTS table, then
 * each table in TABLES. onOpen hands the opened connection to the RoomDatabase and turns on
 * foreign keys. onValidateSchema passes when each table in TABLES holds at least the columns that
 * its CREATE TABLE string names, parsed from that same string, so CREATE and TABLES must be
 * changed together.
 */
package dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * The open-helper callback of recall_reader.db: creates schema 25 on a fresh install and, after
 * the migrations, checks that every table has the columns that the DAOs read.
 */
public final class AppDatabaseCallback extends RoomOpenHelper.Delegate {
    /**
     * Passed to the Delegate constructor as the schema version that this delegate describes.
     */
    public static final int VERSION = 25;

    /** Schema 25, as the migrations from version 3 leave it. */
    private static final String[] CREATE = {
        "CREATE TABLE IF NOT EXISTS `books` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `author` TEXT NOT NULL, `isbn` TEXT DEFAULT NULL, `coverPath` TEXT, `filePath` TEXT NOT NULL, `importKey` TEXT DEFAULT NULL, `epub_hash` TEXT DEFAULT NULL, `lastLocation` TEXT, `lastReadTime` INTEGER, `addedTime` INTEGER NOT NULL, `lastRecallLocator` TEXT, `lastRecallSummary` TEXT, `lastRecallTime` INTEGER, `aiEnabled` INTEGER NOT NULL DEFAULT 1, `sessionMode` TEXT NOT NULL DEFAULT 'auto', `seriesId` TEXT DEFAULT NULL, `seriesName` TEXT DEFAULT NULL, `seriesIndex` REAL DEFAULT NULL, `pendingSeriesLookup` INTEGER NOT NULL DEFAULT 0, `layoutSettings` TEXT DEFAULT NULL, `chapterIndexStatus` TEXT NOT NULL DEFAULT 'pending', `chapterIndexProgress` INTEGER NOT NULL DEFAULT 0, `chapterIndexTotal` INTEGER NOT NULL DEFAULT 0, `chapterIndexUpdatedAt` INTEGER DEFAULT NULL, `fileUri` TEXT DEFAULT NULL, `storageType` TEXT NOT NULL DEFAULT 'APP_COPY', `calibreBookId` TEXT DEFAULT NULL, `publisher` TEXT DEFAULT NULL, `publishedYear` INTEGER DEFAULT NULL, `book_uid` TEXT DEFAULT NULL, `progress_updated_at` INTEGER NOT NULL DEFAULT 0)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_books_importKey` ON `books` (`importKey`)",
        "CREATE INDEX IF NOT EXISTS `index_books_book_uid` ON `books` (`book_uid`)",
        "CREATE TABLE IF NOT EXISTS `highlights` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `locator` TEXT NOT NULL, `selectedText` TEXT NOT NULL, `color` TEXT NOT NULL, `note` TEXT, `createdAt` INTEGER NOT NULL, `highlightUuid` TEXT NOT NULL DEFAULT '', `updatedAt` INTEGER NOT NULL DEFAULT 0, `deletedAt` INTEGER DEFAULT NULL)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_highlights_highlightUuid` ON `highlights` (`highlightUuid`)",
        "CREATE TABLE IF NOT EXISTS `reading_sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `startCfi` TEXT NOT NULL, `endCfi` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER, `summary` TEXT, `embedding` TEXT, `sessionText` TEXT DEFAULT NULL, `summaryTitle` TEXT DEFAULT NULL)",
        "CREATE TABLE IF NOT EXISTS `pending_recalls` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookTitle` TEXT NOT NULL, `bookAuthor` TEXT NOT NULL, `sessionText` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_pending_recalls_bookId` ON `pending_recalls` (`bookId`)",
        "CREATE TABLE IF NOT EXISTS `chapters` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `chapterIdx` INTEGER NOT NULL, `href` TEXT NOT NULL, `title` TEXT, `textSanitized` TEXT NOT NULL, `textLen` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_chapters_bookId_chapterIdx` ON `chapters` (`bookId`, `chapterIdx`)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_chapters_bookId_href` ON `chapters` (`bookId`, `href`)",
        "CREATE VIRTUAL TABLE IF NOT EXISTS `chapters_fts` USING fts4(`textSanitized`, content=`chapters`)",
        "CREATE TRIGGER IF NOT EXISTS chapters_ai AFTER INSERT ON chapters BEGIN INSERT INTO chapters_fts(rowid, textSanitized) VALUES (new.id, new.textSanitized); END",
        "CREATE TRIGGER IF NOT EXISTS chapters_ad BEFORE DELETE ON chapters BEGIN DELETE FROM chapters_fts WHERE docid = old.id; END",
        "CREATE TRIGGER IF NOT EXISTS chapters_au BEFORE UPDATE ON chapters BEGIN DELETE FROM chapters_fts WHERE docid = old.id; INSERT INTO chapters_fts(rowid, textSanitized) VALUES (new.id, new.textSanitized); END",
        "CREATE TABLE IF NOT EXISTS `entity_mentions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `name` TEXT NOT NULL, `mentionCount` INTEGER NOT NULL, `firstChapterIdx` INTEGER NOT NULL, `lastChapterIdx` INTEGER NOT NULL)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_entity_mentions_bookId_name` ON `entity_mentions` (`bookId`, `name`)",
        "CREATE TABLE IF NOT EXISTS `import_batches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workId` TEXT, `mode` TEXT NOT NULL, `status` TEXT NOT NULL, `totalCount` INTEGER NOT NULL, `processedCount` INTEGER NOT NULL, `failedCount` INTEGER NOT NULL, `chunkSize` INTEGER NOT NULL, `payloadPath` TEXT NOT NULL, `lastProcessedIndex` INTEGER NOT NULL, `lastError` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `finishedAt` INTEGER, `linkingProcessed` INTEGER NOT NULL DEFAULT 0, `linkingTotal` INTEGER NOT NULL DEFAULT 0)",
        "CREATE INDEX IF NOT EXISTS `index_import_batches_status` ON `import_batches` (`status`)",
        "CREATE TABLE IF NOT EXISTS `series` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `display_name` TEXT NOT NULL, `series_key` TEXT NOT NULL)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_series_series_key` ON `series` (`series_key`)",
        "CREATE TABLE IF NOT EXISTS `series_aliases` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `series_id` INTEGER NOT NULL, `alias_key` TEXT NOT NULL, `alias_display` TEXT, FOREIGN KEY(`series_id`) REFERENCES `series`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_series_aliases_alias_key` ON `series_aliases` (`alias_key`)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_series_aliases_series_id_alias_key` ON `series_aliases` (`series_id`, `alias_key`)",
    };

    /**
     * Only ordinary tables are listed; chapters_fts is left out because its CREATE VIRTUAL TABLE
     * string does not match the prefix that expectedColumns searches for, so it would throw there.
     */
    private static final String[] TABLES = {
        "books", "highlights", "reading_sessions", "pending_recalls", "chapters", "entity_mentions",
        "import_batches", "series", "series_aliases",
    };

    /**
     * Receives the connection in onOpen and supplies the invalidation tracker.
     */
    private final RoomDatabase database;

    public AppDatabaseCallback(RoomDatabase database) {
        super(VERSION);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // Order matters: each index follows its table, and chapters and chapters_fts both exist
        // before the triggers that write to chapters_fts are created.
        for (String sql : CREATE) {
            db.execSQL(sql);
        }
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // The triggers and the FTS table are dropped here, before the loop, because neither is
        // named in TABLES.
        db.execSQL("DROP TRIGGER IF EXISTS chapters_ai");
        db.execSQL("DROP TRIGGER IF EXISTS chapters_ad");
        db.execSQL("DROP TRIGGER IF EXISTS chapters_au");
        db.execSQL("DROP TABLE IF EXISTS `chapters_fts`");
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
    }

    /**
     * Nothing is seeded after createAllTables, so a new database starts with empty tables.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        try {
            // Sets RoomDatabase's declared field mDatabase to this connection; a missing or
            // inaccessible field surfaces as IllegalStateException and the open fails.
            Field field = RoomDatabase.class.getDeclaredField("mDatabase");
            field.setAccessible(true);
            field.set(database, db);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // SQLite enables foreign keys per connection, so this runs on every open; without it,
        // deleting a series would not cascade to its series_aliases rows.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Starts table-change tracking on this same connection, after the field above is set.
        database.getInvalidationTracker().internalInit$room_runtime_release(db);
    }

    /** Each table must hold at least the columns of schema 25. */
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Stops at the first table that fails, so the message names only that one table.
        for (String table : TABLES) {
            // TableInfo.read keys the column map by name. Extra columns still pass; a missing
            // table gives an empty set and fails.
            Set<String> found = TableInfo.read(db, table).columns.keySet();
            Set<String> expected = expectedColumns(table);
            // For example, a books table without book_uid fails containsAll, and the result lists
            // the expected and found columns.
            if (!found.containsAll(expected)) {
                return new RoomOpenHelper.ValidationResult(false,
                        table + "(recall_reader.db).\n Expected columns:\n" + expected + "\n Found:\n" + found);
            }
        }
        // Reached only when every table in TABLES holds its expected columns.
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    private static Set<String> expectedColumns(String table) {
        for (String sql : CREATE) {
            // The closing backtick and " (" in the prefix stop `series` from matching the
            // series_aliases statement.
            if (sql.startsWith("CREATE TABLE IF NOT EXISTS `" + table + "` (")) {
                Set<String> columns = new HashSet<>();
                // Splits the text after the first '(' on ", ". "`id` INTEGER PRIMARY KEY
                // AUTOINCREMENT NOT NULL" yields id. The "FOREIGN KEY(`series_id`) ..." part
                // starts with F, so it is skipped. Defaults such as 'auto' contain no ", ", so no
                // column part is split.
                for (String part : sql.substring(sql.indexOf('(') + 1).split(", ")) {
                    if (part.startsWith("`")) {
                        // Takes the text between the first backtick and the next one, so
                        // everything after the name is ignored.
                        columns.add(part.substring(1, part.indexOf('`', 1)));
                    }
                }
                return columns;
            }
        }
        // A table in TABLES with no matching CREATE TABLE string throws IllegalArgumentException
        // carrying the table name.
        throw new IllegalArgumentException(table);
    }
}
