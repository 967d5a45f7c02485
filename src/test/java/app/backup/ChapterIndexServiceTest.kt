/*
 * Tests chapter indexing on an app graph built over a plain Application, so the app's own
 * Application class is not used. indexed writes an EPUB, saves the book under a fixed id and
 * schedules indexing. It then polls every 50 ms until the status reads complete, and fails with a
 * timeout after 10 seconds.
 */
package app.backup

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.book.entity.ChapterDao
import app.repo.BookRepository
import com.renvalor.reader.data.db.AppDatabase
import com.renvalor.reader.domain.model.Book
import com.renvalor.reader.data.db.appGraph
import com.renvalor.reader.data.db.book
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.writeEpub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChapterIndexServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val graph = appGraph(context)

    private val books = graph.binding5.get() as BookRepository
    private val service = graph.binding18.get() as ChapterIndexService

    /** Saves an EPUB of these chapters as book [id] and indexes it; returns the book once its index is complete. */
    private suspend fun indexed(id: Long, title: String, chapters: List<Pair<String, String>>): Book {
        val epub = writeEpub(File(context.filesDir, "$title.epub"), title, "Frank Herbert", chapters)
        books.saveBook(book(title).copy(id = id, filePath = epub.path).toBook())
        // Indexing runs in the background; the polling below is what waits for its result.
        service.scheduleIndexing(books.getBook(id)!!)
        return withTimeout(10_000) {
            while (books.getBook(id)?.chapterIndexStatus != "complete") delay(50)
            books.getBook(id)!!
        }
    }

    @Test
    fun theChaptersOfAnEpubAreIndexedAndTheirTextSearchable() = runBlocking {
        val indexed = indexed(3, "Dune", listOf(
            "Arrakis" to "The desert planet where the spice is found.",
            "The Fremen" to "Paul learns the ways of the sandworm riders.",
        ))
        assertEquals(2, indexed.chapterIndexTotal)
        val chapterDao = (graph.binding2.get() as AppDatabase).getReadingSessionDao() as ChapterDao
        // Only the chapter whose text contains sandworm comes back, identified by its href in the
        // EPUB.
        assertEquals(listOf("OEBPS/text/c1.xhtml"), chapterDao.searchChapters("sandworm", 10).map { it.href })
        assertEquals("Arrakis", chapterDao.getChapters(3).first().title)
    }

    @Test
    fun aBookIndexedAgainReadsItsEmptyChapterAgainAndCountsEachChapterOnce() = runBlocking {
        // The first chapter has an empty title and empty text, and the book must still reach
        // complete.
        indexed(4, "Dune Messiah", listOf(
            "" to "",
            "Alia" to "The sister of the emperor.",
        ))
        // Waits out any run still active before the book is marked partial, so that run cannot
        // overwrite the change.
        service.waitWhileIndexing(4)

        // An interrupted run leaves the book partial, so the next open indexes it again.
        books.updateReadingProgress(4, "partial", 2, 2)
        service.scheduleIndexing(books.getBook(4)!!)
        service.waitWhileIndexing(4)
        val again = books.getBook(4)!!
        assertEquals("complete", again.chapterIndexStatus)
        // Progress is 2, not 3 or 4: the second run counts the two chapters once each, the empty
        // one included.
        assertEquals(2, again.chapterIndexProgress)
    }
}
