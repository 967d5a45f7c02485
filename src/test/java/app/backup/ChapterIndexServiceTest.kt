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
}
