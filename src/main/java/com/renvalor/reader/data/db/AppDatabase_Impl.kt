/*
 * Room-style implementation of AppDatabase. The database wires up its parts in this order: it
 * builds each DAO lazily on first use, registers its tables with the invalidation tracker, and
 * creates the SQLite open helper that checks schema hashes and runs the app's callback. Every DAO
 * accessor returns one cached instance backed by this database. clearAllTables works in two
 * phases: it deletes all rows in one deferred-foreign-key transaction, then checkpoints the
 * write-ahead log and vacuums the file.
 */
package com.renvalor.reader.data.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import dao.AppDatabaseCallback
import app.book.entity.BookDao
import app.book.entity.BookDaos
import app.book.entity.ChapterDao
import app.book.entity.ChapterDao_Impl
import app.book.entity.DaoProvider
import app.book.entity.EntityMentionDao
import app.book.entity.HighlightDao
import app.book.entity.ImportDaos
import app.book.entity.QuoteDao
import app.book.entity.SeriesDao
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
class AppDatabase_Impl : AppDatabase() {

    /**
     * Each lazy delegate builds its DAO with this database on first access and returns that same
     * instance afterwards. Kotlin's default lazy is synchronized, so concurrent first calls still
     * create only one instance.
     */
    private val _bookDaosProvider = lazy { BookDaos(this) }
    private val bookDaos: BookDaos by _bookDaosProvider

    private val _highlightDaoProvider = lazy { HighlightDao(this) }
    private val highlightDao: HighlightDao by _highlightDaoProvider

    private val _daoProviderProvider = lazy { DaoProvider(this) }
    private val daoProvider: DaoProvider by _daoProviderProvider

    private val _quoteDaoProvider = lazy { QuoteDao(this) }
    private val quoteDao: QuoteDao by _quoteDaoProvider

    private val _chapterDaoProvider = lazy { ChapterDao_Impl(this) }
    private val chapterDao: ChapterDao by _chapterDaoProvider

    private val _entityMentionDaoProvider = lazy { EntityMentionDao(this) }
    private val entityMentionDao: EntityMentionDao by _entityMentionDaoProvider

    private val _importDaosProvider = lazy { ImportDaos(this) }
    private val importDaos: ImportDaos by _importDaosProvider

    private val _seriesDaoProvider = lazy { SeriesDao(this) }
    private val seriesDao: SeriesDao by _seriesDaoProvider

    private val _bookDaoProvider = lazy { BookDao(this) }
    private val bookDao: BookDao by _bookDaoProvider

    /**
     * The tracker watches every listed table so that observable queries re-run when those tables
     * change.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = HashMap<String, String>(1)
        // Observers of chapters_fts are resolved to the chapters table, so changes to chapters
        // notify queries on the full-text table.
        shadowTablesMap["chapters_fts"] = "chapters"
        val viewTables = HashMap<String, Set<String>>(0)
        return InvalidationTracker(
            this,
            shadowTablesMap,
            viewTables,
            "books",
            "highlights",
            "reading_sessions",
            "pending_recalls",
            "chapters",
            "chapters_fts",
            "entity_mentions",
            "import_batches",
            "series",
            "series_aliases"
        )
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper compares the two hash strings with the schema identity stored in the
        // database file, and it calls AppDatabaseCallback for create, open and migration events.
        val _openCallback = RoomOpenHelper(
            config,
            AppDatabaseCallback(this),
            "8e3c2d06a6e9754a25e23eac864bfa74",
            "854edc977360841d52b84a76a0a60a1b"
        )
        // The final false is useNoBackupDirectory, so the file lives in the normal database
        // directory.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration(
            config.context,
            config.name,
            _openCallback,
            false
        )
        // Whichever factory the database builder configured decides the concrete helper returned
        // here.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    /** Empties every table in one transaction, then reclaims the file's space. */
    override fun clearAllTables() {
        // This throws on the main thread unless main-thread queries were allowed, because deleting
        // and vacuuming can take a long time.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            // Deferring foreign-key checks until commit means a row can be deleted before the rows
            // that reference it without failing partway through the loop.
            db.execSQL("PRAGMA defer_foreign_keys = TRUE")
            // Tables are listed roughly from dependents (aliases, mentions, chapters) back to
            // books, so even without deferral, referencing rows would mostly go first.
            for (table in listOf("series_aliases", "series", "import_batches", "entity_mentions", "chapters",
                    "pending_recalls", "reading_sessions", "highlights", "books")) {
                db.execSQL("DELETE FROM `$table`")
            }
            setTransactionSuccessful()
        } finally {
            // This commits only if setTransactionSuccessful was reached; otherwise every delete is
            // rolled back.
            endTransaction()
            // A FULL checkpoint copies the write-ahead log back into the main file so that VACUUM
            // can compact it. The result cursor is closed straight away.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM inside a transaction, so it is skipped when an enclosing
            // transaction is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    /**
     * No auto-migrations are registered, so schema changes depend only on the explicit migrations.
     */
    override fun getAutoMigrations(
        _autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>
    ): List<Migration> =
        ArrayList()

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    /**
     * Each DAO class maps to an empty list, which means none of them needs a type converter
     * supplied at build time.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> =
        HashMap<Class<*>, List<Class<*>>>().apply {
            put(DaoProvider::class.java, Collections.emptyList())
            put(QuoteDao::class.java, Collections.emptyList())
            put(ChapterDao::class.java, Collections.emptyList())
            put(BookDao::class.java, Collections.emptyList())
            put(HighlightDao::class.java, Collections.emptyList())
            put(SeriesDao::class.java, Collections.emptyList())
            put(BookDaos::class.java, Collections.emptyList())
            put(ImportDaos::class.java, Collections.emptyList())
            put(EntityMentionDao::class.java, Collections.emptyList())
        }

    /**
     * Each accessor returns the lazy instance whose type matches the abstract declaration in
     * AppDatabase.
     */
    override fun getBookDao(): ImportDaos {
        return importDaos
    }

    override fun getHighlightDao(): BookDaos {
        return bookDaos
    }

    override fun getReadingSessionDao(): ChapterDao {
        return chapterDao
    }

    override fun getPendingRecallDao(): EntityMentionDao {
        return entityMentionDao
    }

    override fun getChapterDao(): HighlightDao {
        return highlightDao
    }

    override fun getChapterSearchDao(): QuoteDao {
        return quoteDao
    }

    override fun getEntityMentionDao(): BookDao {
        return bookDao
    }

    override fun getImportBatchDao(): SeriesDao {
        return seriesDao
    }

    override fun getSeriesDao(): DaoProvider {
        return daoProvider
    }

}
