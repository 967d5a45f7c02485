/*
 * Checks the database that the DI graph opens in two cases. A fresh install must be at schema
 * version 25 and store a book. A hand-written version 3 file must migrate to 25, keeping its rows
 * and filling new columns. book() gives the other tests a ready BookEntity, and rows are read back
 * through BookQueryTask with a bound RoomSQLiteQuery.
 */
package com.renvalor.reader.data.db

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomSQLiteQuery
import androidx.test.core.app.ApplicationProvider
import app.book.entity.BookDaos
import app.book.entity.BookEntity
import app.book.entity.BookQueryTask
import app.book.entity.InsertOrDeleteTask
import app.di.AppComponent
import dagger.hilt.android.internal.modules.ApplicationContextModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's DI graph, as RecallReaderApp builds it. */
fun appGraph(context: Application): AppComponent = AppComponent(ApplicationContextModule(context))

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    // Stays null until a test opens the database, so close() only closes one that was opened.
    private var db: AppDatabase? = null

    @After
    fun close() {
        db?.close()
    }

    @Test
    fun freshInstallCreatesSchema25AndStoresBooks() = runBlocking(Dispatchers.IO) {
        val db = (appGraph(context).binding2.get() as AppDatabase).also { db = it }
        assertEquals(25, db.openHelper.writableDatabase.version)

        val daos = db.getHighlightDao() as BookDaos
        // The task's call() returns the new row's id as a Long, which is used to read the book
        // back.
        val id = InsertOrDeleteTask(daos, book("Dune"), 0).call() as Long
        assertEquals(listOf("Dune"), booksWithId(daos, id).map { it.title })
    }

    @Test
    fun version3DatabaseMigratesTo25AndKeepsItsRows() = runBlocking(Dispatchers.IO) {
        // The old file takes the name the app's database opens, so the graph finds it instead of
        // creating a new one.
        val file = context.getDatabasePath("recall_reader.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE books (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT NOT NULL, author TEXT NOT NULL, coverPath TEXT, filePath TEXT NOT NULL, lastLocation TEXT, lastReadTime INTEGER, addedTime INTEGER NOT NULL, lastRecallLocator TEXT, lastRecallSummary TEXT, lastRecallTime INTEGER)")
            old.execSQL("CREATE TABLE highlights (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, bookId INTEGER NOT NULL, locator TEXT NOT NULL, selectedText TEXT NOT NULL, color TEXT NOT NULL, note TEXT, createdAt INTEGER NOT NULL)")
            old.execSQL("CREATE TABLE reading_sessions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, bookId INTEGER NOT NULL, startCfi TEXT NOT NULL, endCfi TEXT NOT NULL, startTime INTEGER NOT NULL, endTime INTEGER, summary TEXT, embedding TEXT)")
            old.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, bookId INTEGER NOT NULL)")
            old.execSQL("INSERT INTO books (title, author, filePath, addedTime, lastReadTime) VALUES ('Emma', 'Jane Austen', '/books/emma.epub', 5, 9)")
            old.execSQL("INSERT INTO highlights (bookId, locator, selectedText, color, createdAt) VALUES (1, '{}', 'Emma Woodhouse', 'YELLOW', 7)")
            // Sets SQLite's user_version to 3, so opening the file through Room runs the
            // migrations from 3 up to 25.
            old.version = 3
        }

        val db = (appGraph(context).binding2.get() as AppDatabase).also { db = it }
        val sqlite = db.openHelper.writableDatabase
        assertEquals(25, sqlite.version)
        val book = booksWithId(db.getHighlightDao() as BookDaos, 1).single()
        // Columns added by the migrations take their defaults on the old row. progressUpdatedAt is
        // filled from the old lastReadTime of 9.
        assertEquals(listOf("Emma", "APP_COPY", "auto", "pending"), listOf(book.title, book.storageType, book.sessionMode, book.chapterIndexStatus))
        assertEquals(9L, book.progressUpdatedAt)
        // The old highlight gets a 32-character uuid and an updatedAt taken from its createdAt of
        // 7.
        sqlite.query("SELECT length(highlightUuid), updatedAt FROM highlights").use {
            it.moveToFirst()
            assertEquals(listOf(32, 7), listOf(it.getInt(0), it.getInt(1)))
        }
    }

    private fun booksWithId(daos: BookDaos, id: Long): List<BookEntity> {
        // Acquires a query with one argument slot and binds the id at index 1, as bind indexes
        // start at 1.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE id = ?", 1)
        query.bindLong(1, id)
        @Suppress("UNCHECKED_CAST")
        return BookQueryTask(daos, query, 3).call() as List<BookEntity>
    }
}

/**
 * Builds a book with id 0, author "Author" and file path /books/<title>.epub. Tests copy it to set
 * an id or other values.
 */
fun book(title: String) = BookEntity(
    0, title, "Author", null, null, null, null, "/books/$title.epub", null, "APP_COPY", null, null, null, null,
    null, null, 1L, null, null, null, 0L, true, "auto", null, null, null, false, null, "pending", 0, 0, null
)
