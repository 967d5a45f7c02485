package app.backup

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.book.entity.ChapterDao
import app.repo.BookRepository
import com.renvalor.reader.data.db.AppDatabase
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

    @Test
    fun theChaptersOfAnEpubAreIndexedAndTheirTextSearchable() = runBlocking {
        val epub = writeEpub(File(context.filesDir, "dune.epub"), "Dune", "Frank Herbert", listOf(
            "Arrakis" to "The desert planet where the spice is found.",
            "The Fremen" to "Paul learns the ways of the sandworm riders.",
        ))
        val books = graph.binding5.get() as BookRepository
        books.saveBook(book("Dune").copy(id = 3, filePath = epub.path).toBook())

        (graph.binding18.get() as ChapterIndexService).scheduleIndexing(books.getBook(3)!!)
        val indexed = withTimeout(10_000) {
            while (books.getBook(3)?.chapterIndexStatus != "complete") delay(50)
            books.getBook(3)!!
        }
        assertEquals(2, indexed.chapterIndexTotal)
        val chapterDao = (graph.binding2.get() as AppDatabase).getReadingSessionDao() as ChapterDao
        assertEquals(listOf("OEBPS/text/c1.xhtml"), chapterDao.searchChapters("sandworm", 10).map { it.href })
        assertEquals("Arrakis", chapterDao.getChapters(3).first().title)
    }

    @Test
    fun aBookIndexedAgainReadsItsEmptyChapterAgainAndCountsEachChapterOnce() = runBlocking {
        val epub = writeEpub(File(context.filesDir, "messiah.epub"), "Dune Messiah", "Frank Herbert", listOf(
            "" to "",
            "Alia" to "The sister of the emperor.",
        ))
        val books = graph.binding5.get() as BookRepository
        books.saveBook(book("Dune Messiah").copy(id = 4, filePath = epub.path).toBook())
        val service = graph.binding18.get() as ChapterIndexService
        service.scheduleIndexing(books.getBook(4)!!)
        withTimeout(10_000) { while (books.getBook(4)?.chapterIndexStatus != "complete") delay(50) }
        service.waitWhileIndexing(4)

        // An interrupted run leaves the book partial, so the next open indexes it again.
        books.updateReadingProgress(4, "partial", 2, 2)
        service.scheduleIndexing(books.getBook(4)!!)
        service.waitWhileIndexing(4)
        val again = books.getBook(4)!!
        assertEquals("complete", again.chapterIndexStatus)
        assertEquals(2, again.chapterIndexProgress)
    }
}
