/*
 * Runs BookUidBackfillWorker over two books without a uid. The book with an EPUB hash takes that
 * hash as its uid. The book with only a file gets a 64-character lowercase hex uid. The worker
 * comes from the assisted factory that the graph's lazyBinding11 provides.
 */
package com.renvalor.reader.services

import android.app.Application
import androidx.hilt.work.WorkerAssistedFactory
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import app.repo.BookRepository
import com.renvalor.reader.data.db.appGraph
import com.renvalor.reader.data.db.book
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.writeEpub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookUidBackfillWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val graph = appGraph(context)

    @Test
    fun booksWithoutAUidGetAStableOne() = runBlocking {
        val books = graph.binding5.get() as BookRepository
        // A real EPUB in filesDir gives the second book a file the worker can read.
        val epub = writeEpub(File(context.filesDir, "emma.epub"), "Emma", "Jane Austen", listOf("One" to "Text."))
        books.saveBook(book("Hashed").copy(id = 1, epubHash = "abc123").toBook())
        books.saveBook(book("Emma").copy(id = 2, filePath = epub.path).toBook())

        val factory = graph.lazyBinding11.get() as WorkerAssistedFactory<*>
        val worker = TestListenableWorkerBuilder<BookUidBackfillWorker>(context)
            .setWorkerFactory(object : WorkerFactory() {
                // Every worker request goes to the assisted factory, so the worker's dependencies
                // come from the test's graph.
                override fun createWorker(c: android.content.Context, name: String, params: WorkerParameters) = factory.create(c, params)
            }).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())

        assertEquals("abc123", books.getBook(1)?.bookUid)
        val uid = books.getBook(2)?.bookUid.orEmpty()
        // The uid serves as the assertion message, so a failure shows the value found.
        assertTrue(uid, uid.matches(Regex("[0-9a-f]{64}")))
    }
}
