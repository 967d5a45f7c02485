/*
 * Tests the app's repositories against the database that the DI graph builds under Robolectric.
 * The areas covered are chapters and their search, entity mentions, series siblings, sessions,
 * series lookup, batch imports, highlight cleanup and book updates. Each test fetches a repository
 * from appGraph by binding and casts it. Some tests also go to a DAO or to raw SQL to check what
 * was written. A book under bookId is saved before each test, and the database is closed after it.
 */
package app.repo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.book.entity.BookDaos
import app.book.entity.ChapterDao
import app.book.entity.ChapterEntity
import app.book.entity.DaoProvider
import app.book.entity.EntityMentionEntity
import app.book.entity.HighlightEntity
import app.book.entity.insert
import app.book.model.Highlight
import app.book.model.HighlightColor
import app.book.entity.findByEpubHash
import app.book.entity.findIdByImportKey
import app.backup.BackupService
import com.renvalor.reader.domain.model.LayoutPreferences
import app.book.entity.SessionEntity
import com.renvalor.reader.data.db.AppDatabase
import com.renvalor.reader.data.db.book
import com.renvalor.reader.data.db.appGraph
import com.renvalor.reader.services.TombstoneCleanupWorker
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoriesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val graph = appGraph(context)
    private val db = graph.binding2.get() as AppDatabase
    private val bookId = 7L

    /**
     * book("Dune") has id 0, so the copy sets id 7 before toBook() turns it into the model that
     * saveBook() takes.
     */
    @Before
    fun saveBook() = runBlocking {
        (graph.binding5.get() as BookRepository).saveBook(book("Dune").copy(id = bookId).toBook())
    }

    @After
    fun close() = db.close()

    @Test
    fun chaptersAreStoredSearchedAndCutFromAnIndex() = runBlocking {
        // The DAO comes from getReadingSessionDao() and is cast to ChapterDao. It is used here for
        // a search that is not limited to one book.
        val chapterDao = db.getReadingSessionDao() as ChapterDao
        val chapters = graph.binding8.get() as ChapterRepository
        // Stores chapters at indexes 0, 1 and 2 with hrefs c0.xhtml to c2.xhtml. textLen is each
        // text's length, for example 25 for the first.
        listOf("The desert planet Arrakis", "Paul meets the Fremen", "The spice must flow").forEachIndexed { i, text ->
            chapters.insertChapter(ChapterEntity(bookId = bookId, chapterIdx = i, href = "c$i.xhtml", title = null, textSanitized = text, textLen = text.length))
        }
        assertEquals(listOf(0, 1, 2), chapters.getChapters(bookId).map { it.chapterIdx })
        assertEquals("c1.xhtml", chapters.getChapterByIndex(bookId, 1)?.href)
        // Of the three texts only index 2 holds "spice", so the search with a limit of 10 yields
        // [2].
        assertEquals(listOf(2), chapterDao.searchChapters("spice", 10).map { it.chapterIdx })
        // Within the book, only the chapters before the given one.
        assertEquals(listOf(0, 1), chapters.searchChapters("the", bookId, 2, 10).map { it.chapterIdx })

        // Cuts the book's chapters from index 1 on: of 0, 1 and 2 only 0 remains. So the count is
        // 1, and the search no longer finds "spice" from chapter 2.
        chapters.deleteChapterAt(bookId, 1)
        assertEquals(1, chapters.countChapters(bookId))
        assertEquals(emptyList<Int>(), chapterDao.searchChapters("spice", 10).map { it.chapterIdx })
    }

    @Test
    fun entityMentionsOfABookAreReplacedWhole() = runBlocking {
        val chapters = graph.binding8.get() as ChapterRepository
        // With a limit of 1, getTopEntityMentions must answer Paul alone.
        chapters.replaceEntityMentions(bookId, listOf(EntityMentionEntity(0, bookId, "Jessica", 1, 1, 1), EntityMentionEntity(0, bookId, "Paul", 3, 0, 2)))
        assertEquals(listOf("Paul"), chapters.getTopEntityMentions(bookId, 1).map { it.name })
        // A second replace with only Leto. The raw count of 1 below shows that Jessica and Paul
        // were removed, not kept beside it.
        chapters.replaceEntityMentions(bookId, listOf(EntityMentionEntity(0, bookId, "Leto", 2, 0, 1)))
        db.openHelper.readableDatabase.query("SELECT name FROM entity_mentions WHERE bookId = $bookId").use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("Leto", it.getString(0))
        }
    }

    @Test
    fun theEarlierBooksOfASeriesComeNearestFirst() = runBlocking {
        val books = graph.binding5.get() as BookRepository
        for (i in 1..4) books.saveBook(book("Dune $i").copy(id = 20L + i, seriesId = "dune", seriesIndex = i.toFloat()).toBook())
        // Books 21 to 24 have series indexes 1 to 4. From book 24 at index 4, the earlier books
        // nearest first are 23, 22 and 21, and the limit of 2 keeps 23 and 22.
        assertEquals(listOf(23L, 22L), books.findSeriesSiblings("dune", 24L, 4f, 2).map { it.bookId })
    }

    @Test
    fun sessionsCloseWithASummaryAndEachBookKeepsOnePendingRecall() = runBlocking {
        val sessionDao = db.getSeriesDao() as DaoProvider
        val sessions = graph.binding10.get() as ReadingSessionRepository
        // The row is written straight through the DAO's insert adapter on Dispatchers.IO, and its
        // generated id is returned.
        val sessionId = withContext(Dispatchers.IO) {
            sessionDao.insertAdapter.insertAndReturnId(SessionEntity(0, bookId, "start", "start", 10, null, null, null, null, null))
        }
        assertEquals(listOf(sessionId), sessions.getUnsummarizedSessions(bookId).map { it.id })

        // Closes the session with an end time of 20; the title and recall come back as
        // summaryTitle and summary.
        sessions.saveSession(sessionId, endTime = 20, title = "Chapter 1", recall = "Paul arrives")
        assertEquals(emptyList<Long>(), sessions.getUnsummarizedSessions(bookId).map { it.id })
        val closed = sessions.getSession(sessionId)!!
        assertEquals(listOf<Any?>(20L, "Chapter 1", "Paul arrives"), listOf(closed.endTime, closed.summaryTitle, closed.summary))

        // The first pending recall for the book answers false and a repeat for the same book
        // answers true. Afterwards hasPendingRecalls() is true.
        assertFalse(sessions.addPendingRecall(sessionId, bookId, "Dune", "Herbert", "first"))
        assertTrue(sessions.addPendingRecall(sessionId, bookId, "Dune", "Herbert", "second"))
        assertTrue(sessions.hasPendingRecalls())

        sessions.deleteSessionsForBook(bookId)
        assertNull(sessions.getSession(sessionId))
    }

    @Test
    fun seriesAreFoundByKeyThenByAliasAndRenamingKeepsTheOldName() = runBlocking {
        val series = graph.binding13.get() as SeriesRepository
        // A later call with the same first name but another second name finds the same row instead
        // of creating one.
        val created = series.findOrCreateSeries("Dune Chronicles", "The Dune Saga")
        assertEquals(created.id, series.findOrCreateSeries("Dune Chronicles", "Dune").id)
        // The second name finds the series too, even in lower case.
        assertEquals(created.id, series.findSeries("the dune saga")?.id)

        // After the rename the new name is shown, while the first name still leads to the same
        // series.
        series.renameSeries(created.id, "Dune")
        assertEquals("Dune", series.findSeries("Dune")?.display_name)
        assertEquals(created.id, series.findSeries("Dune Chronicles")?.id)
        assertNull(series.findSeries("Foundation"))
        // A series named by a number alone keeps it as its key.
        assertNotEquals(series.findOrCreateSeries("1984", "1984").id, series.findOrCreateSeries("2001", "2001").id)
    }

    @Test
    fun aBatchImportRecordsItsOutcome() = runBlocking {
        val batches = graph.binding14.get() as BatchImportRepository
        val sqlite = db.openHelper.writableDatabase
        // As the first row of the table this batch gets id 1, which recordBatchImport and the
        // query below use.
        sqlite.execSQL("INSERT INTO import_batches (mode, status, totalCount, processedCount, failedCount, chunkSize, payloadPath, lastProcessedIndex, createdAt, updatedAt) VALUES ('MEGABULK', 'running', 3, 0, 0, 50, '/tmp/batch.json', 0, 1, 1)")
        batches.recordBatchImport(1, "failed", "disk full")
        // SQLite gives the IS NOT NULL test as the integer 1, which getString reads as "1".
        sqlite.query("SELECT status, lastError, finishedAt IS NOT NULL FROM import_batches WHERE id = 1").use {
            it.moveToFirst()
            assertEquals(listOf("failed", "disk full", "1"), listOf(it.getString(0), it.getString(1), it.getString(2)))
        }
    }

    @Test
    fun highlightsAreObservedOncePerUuidAndOldTombstonesPurged() = runBlocking {
        val highlights = graph.binding9.get() as HighlightRepository
        val spice = Highlight(0, "uuid-1", bookId, "{}", "the spice", HighlightColor.YELLOW, null, 1, 0, null)
        val id = highlights.insertHighlight(spice)
        // Inserting the same uuid again answers the first row's id. The list below still shows
        // "the spice", so the second text was not stored.
        assertEquals(id, highlights.insertHighlight(spice.copy(selectedText = "again")))
        assertEquals(listOf("the spice"), highlights.observeHighlights(bookId).first().map { it.selectedText })

        val now = System.currentTimeMillis()
        // 40 × 86,400,000 ms is 3,456,000,000 ms, beyond Int's range, so the Long literal 40L
        // keeps the product from overflowing.
        val old = now - 40L * 86_400_000
        // One highlight has all three timestamps 40 days old and one has them at now. Only the old
        // one is expected to be purged.
        highlights.highlightDao.insert(HighlightEntity(0, "uuid-old", bookId, "{}", "old", "PINK", null, old, old, old))
        highlights.highlightDao.insert(HighlightEntity(0, "uuid-new", bookId, "{}", "new", "PINK", null, now, now, now))
        // The worker's factory hands it the test's own HighlightRepository, so the cleanup runs
        // against this database.
        val worker = TestListenableWorkerBuilder<TombstoneCleanupWorker>(context)
            .setWorkerFactory(object : androidx.work.WorkerFactory() {
                override fun createWorker(c: android.content.Context, name: String, params: androidx.work.WorkerParameters) =
                    TombstoneCleanupWorker(c, params, highlights)
            }).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // uuid-1 and uuid-new remain in id order and uuid-old is gone. List(c.count) advances the
        // cursor once before each read.
        db.openHelper.readableDatabase.query("SELECT highlightUuid FROM highlights ORDER BY id").use { c ->
            assertEquals(listOf("uuid-1", "uuid-new"), List(c.count) { c.moveToNext(); c.getString(0) })
        }
    }

    @Test
    fun booksAreSavedFoundByKeyAndHashUpdatedAndDeleted() = runBlocking {
        val daos = db.getHighlightDao() as BookDaos
        val books = graph.binding5.get() as BookRepository
        books.saveBook(books.getBook(bookId)!!.copy(title = "Dune Messiah", importKey = "abc:1", epubHash = "abc"))
        assertEquals("Dune Messiah", books.getBook(bookId)?.title)
        assertEquals(bookId, daos.findIdByImportKey("abc:1"))
        assertEquals(listOf(bookId), daos.findByEpubHash("abc").map { it.id })

        // A totalProgression of 0.5 in the position JSON comes back as a progressPercent of 50.
        books.scheduleBackup(bookId, """{"locations":{"totalProgression":0.5}}""")
        // Asks for a line height of 3f; the assertion below expects 2f to be stored.
        books.updateLayoutPreferences(bookId, LayoutPreferences(lineHeight = 3f))
        books.updateRecallState(bookId, "{}", "Paul reaches Arrakis")
        val updated = books.getBook(bookId)!!
        assertEquals(50, updated.progressPercent)
        assertEquals(2f, updated.layoutPreferences.lineHeight)
        assertEquals("Paul reaches Arrakis", updated.lastRecallSummary)

        books.deleteBook(bookId)
        assertNull(books.getBook(bookId))
    }

    @Test
    fun noPositionIsStoredWhileABackupRuns() = runBlocking {
        (graph.binding1.get() as BackupService).busy = true
        val books = graph.binding5.get() as BookRepository
        books.scheduleBackup(bookId, """{"locations":{"totalProgression":0.5}}""")
        assertNull(books.getBook(bookId)?.progressPercent)
    }
}
