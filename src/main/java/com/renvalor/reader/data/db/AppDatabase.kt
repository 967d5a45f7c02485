/*
 * Declares the abstract Room database type with its DAO accessors, and exposes the schema
 * migrations as static fields. Each SchemaMigration takes a source version, a target version and a
 * third number. That third number does not follow version order: it runs 15 to 21 for the steps
 * 3→4 through 9→10, then restarts at 0 and runs to 14 for 10→11 through 24→25.
 */
package com.renvalor.reader.data.db

import androidx.room.RoomDatabase
import app.book.entity.BookDao
import app.book.entity.BookDaos
import app.book.entity.ChapterDao
import app.book.entity.DaoProvider
import app.book.entity.EntityMentionDao
import app.book.entity.HighlightDao
import app.book.entity.ImportDaos
import app.book.entity.QuoteDao
import app.book.entity.SchemaMigration
import app.book.entity.SeriesDao

/**
 * The generated subclass AppDatabase_Impl implements every accessor by returning a lazily created
 * DAO instance.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun getBookDao(): ImportDaos
    abstract fun getHighlightDao(): BookDaos
    abstract fun getReadingSessionDao(): ChapterDao
    abstract fun getPendingRecallDao(): EntityMentionDao
    abstract fun getChapterDao(): HighlightDao
    abstract fun getChapterSearchDao(): QuoteDao
    abstract fun getEntityMentionDao(): BookDao
    abstract fun getImportBatchDao(): SeriesDao
    abstract fun getSeriesDao(): DaoProvider

    companion object {
        // Schema migrations, each from one version to the next.
        @JvmField
        val MIGRATION_3_4 = SchemaMigration(3, 4, 15)

        @JvmField
        val MIGRATION_4_5 = SchemaMigration(4, 5, 16)

        @JvmField
        val MIGRATION_5_6 = SchemaMigration(5, 6, 17)

        @JvmField
        val MIGRATION_6_7 = SchemaMigration(6, 7, 18)

        @JvmField
        val MIGRATION_7_8 = SchemaMigration(7, 8, 19)

        @JvmField
        val MIGRATION_8_9 = SchemaMigration(8, 9, 20)

        @JvmField
        val MIGRATION_9_10 = SchemaMigration(9, 10, 21)

        /**
         * The third argument restarts at 0 from this step onward, after the 15 to 21 run above.
         */
        @JvmField
        val MIGRATION_10_11 = SchemaMigration(10, 11, 0)

        @JvmField
        val MIGRATION_11_12 = SchemaMigration(11, 12, 1)

        @JvmField
        val MIGRATION_12_13 = SchemaMigration(12, 13, 2)

        @JvmField
        val MIGRATION_13_14 = SchemaMigration(13, 14, 3)

        @JvmField
        val MIGRATION_14_15 = SchemaMigration(14, 15, 4)

        @JvmField
        val MIGRATION_15_16 = SchemaMigration(15, 16, 5)

        @JvmField
        val MIGRATION_16_17 = SchemaMigration(16, 17, 6)

        @JvmField
        val MIGRATION_17_18 = SchemaMigration(17, 18, 7)

        @JvmField
        val MIGRATION_18_19 = SchemaMigration(18, 19, 8)

        @JvmField
        val MIGRATION_19_20 = SchemaMigration(19, 20, 9)

        @JvmField
        val MIGRATION_20_21 = SchemaMigration(20, 21, 10)

        @JvmField
        val MIGRATION_21_22 = SchemaMigration(21, 22, 11)

        @JvmField
        val MIGRATION_22_23 = SchemaMigration(22, 23, 12)

        @JvmField
        val MIGRATION_23_24 = SchemaMigration(23, 24, 13)

        @JvmField
        val MIGRATION_24_25 = SchemaMigration(24, 25, 14)
    }
}
