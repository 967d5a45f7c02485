package com.renvalor.reader.data.db

import android.app.Application
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import androidx.test.core.app.ApplicationProvider
import app.book.entity.BookDaos
import app.book.entity.BookEntity
import app.book.entity.BookQueryTask
import app.book.entity.InsertOrDeleteTask
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {
    @Test
    fun freshInstallCreatesSchema25AndStoresBooks() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "recall_reader.db")
            .allowMainThreadQueries().build()
        assertEquals(25, db.openHelper.writableDatabase.version)

        val daos = db.getHighlightDao() as BookDaos
        val id = InsertOrDeleteTask(daos, book("Dune", "Frank Herbert"), 0).call() as Long
        val query = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE id = ?", 1)
        query.bindLong(1, id)
        @Suppress("UNCHECKED_CAST")
        val rows = BookQueryTask(daos, query, 3).call() as List<BookEntity>
        assertEquals(listOf("Dune"), rows.map { it.title })
        db.close()
    }

    private fun book(title: String, author: String) = BookEntity(
        0, title, author, null, null, null, null, "/books/$title.epub", null, "APP_COPY", null, null, null, null,
        null, null, 1L, null, null, null, 0L, true, "auto", null, null, null, false, null, "pending", 0, 0, null
    )
}
