/*
 * Runs the book import path end to end under Robolectric, using real objects taken from the app
 * graph built over the test Application. The importer and coordinator write to the same
 * BookRepository that the assertions read back. EPUBs are written into the cache directory by
 * writeEpub, and copies and covers land in the files directory. Single imports check metadata,
 * copying, the cover and duplicate handling, and a malformed file checks that nothing stays
 * behind. The coordinator tests cover a two-file batch, a refusal once twenty books are stored,
 * and a large batch run by WorkManager, whose test instance must get the injected worker factory
 * before the batch is queued.
 */
package app.importer

import android.app.Application
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.model.BookMatch
import app.repo.BookRepository
import com.renvalor.reader.data.db.appGraph
import com.renvalor.reader.importer.ImportTarget
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.LocalizedString
import org.readium.r2.shared.publication.Metadata
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import storage.ImportSource
import testing.writeEpub

/**
 * The counts of zero, one, two and four below assume that the library and the files directory
 * start empty for each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookImportServiceTest {
    /**
     * These fields are built again for every test, because JUnit makes a new instance per test
     * method, so each test resolves its objects against its own context.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val graph = appGraph(context)
    /**
     * The graph's bindings come back loosely typed, so each one is cast to the class that the test
     * drives.
     */
    private val importer = graph.binding22.get() as BookImportService
    private val books = graph.binding5.get() as BookRepository

    @Test
    fun anEpubArrivesWithTheTitleAuthorAndIsbnOfItsFileOnce() = runBlocking {
        // A 4×6 PNG is encoded in memory and passed as the cover bytes, so the import has an image
        // to save under files/covers.
        val epub = writeEpub(File(context.cacheDir, "download.epub"), "The Left Hand of Darkness", "Ursula K. Le Guin",
            listOf("A Parade in Erhenrang" to "Genly Ai arrives on Gethen."), isbn = "978-0-441-47812-5",
            cover = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())

        // With forceCopy, the assertions expect an APP_COPY stored under files/books, and with
        // deferProcessing they expect the chapter index status "deferred".
        val imported = importer.importBook(ImportTarget(filePath = epub.path, forceCopy = true), ImportOptions(deferProcessing = true))
        assertFalse(imported.duplicate)
        val book = books.getBook(imported.bookId)!!
        // Title, author, ISBN and status are compared as one list, so a mismatch shows all four
        // values at once.
        assertEquals(listOf("The Left Hand of Darkness", "Ursula K. Le Guin", "978-0-441-47812-5", "deferred"),
            listOf(book.title, book.author, book.isbn, book.chapterIndexStatus))
        assertEquals(ImportSource.APP_COPY, book.storageType)
        assertTrue(book.filePath.startsWith(File(context.filesDir, "books").path))
        assertEquals(1965, book.publishedYear)
        assertTrue(File(book.coverPath!!).run { exists() && path.startsWith(File(context.filesDir, "covers").path) })

        // Importing the same file a second time must return the first book's id, and it must leave
        // only one copy in files/books.
        val again = importer.importBook(ImportTarget(filePath = epub.path, forceCopy = true), ImportOptions(deferProcessing = true))
        assertEquals(imported.bookId, again.bookId)
        assertEquals(1, File(context.filesDir, "books").listFiles()!!.size)
    }

    @Test
    fun aFileThatIsNoEpubIsRefusedAndItsCopyRemoved() = runBlocking {
        // Plain text is saved under an .epub name, so the extension alone is not enough to get
        // through the import.
        val notes = File(context.cacheDir, "notes.epub").apply { writeText("just some notes") }
        // runCatching holds the thrown error, so the test can go on to check that no database row
        // and no copied file is left.
        val failure = runCatching { importer.importBook(ImportTarget(filePath = notes.path, forceCopy = true), ImportOptions()) }
        assertTrue(failure.isFailure)
        assertEquals(0, books.countBooks())
        // listFiles()!! needs the books directory to exist even after the refusal; only its
        // contents must be empty.
        assertEquals(0, File(context.filesDir, "books").listFiles()!!.size)
    }

    @Test
    fun aSeriesHeadingInTheDescriptionGivesOnlyTheSeriesName() {
        // The series name and index 1 are expected to come from the "TITLE: Book One" heading in
        // the HTML description, tagged with the source epub_description.
        val metadata = Metadata(localizedTitle = LocalizedString("The Eye of the World"),
            description = "<p>Begin the epic THE WHEEL OF TIME: Book One, in the Two Rivers.</p>")
        assertEquals(BookMatch("THE WHEEL OF TIME", 1f, "epub_description"), app.backup.BookMetadataMatcher.matchMetadata(metadata))
    }

    @Test
    fun severalEpubsAreImportedTogether() = runBlocking {
        val coordinator = graph.lazyBinding28.get() as ImportCoordinator
        val targets = listOf("Emma", "Persuasion").map { title ->
            ImportTarget(filePath = writeEpub(File(context.cacheDir, "$title.epub"), title, "Jane Austen", listOf("One" to "Chapter text.")).path)
        }
        val results = mutableListOf<Any?>()
        // onEachResult collects each per-file result in the order it arrives, and the title check
        // below depends on that order.
        val outcome = coordinator.importFiles(targets, ImportCallbacks(onEachResult = { result, _ -> results.add(result) }), scanComplete = false)

        // A two-file batch is expected to get the NORMAL mode with the flag set to false.
        assertEquals(ImportDecision(ImportMode.NORMAL, false), outcome.decision)
        assertEquals(listOf("Emma", "Persuasion"), results.map { (it as ImportResultSummary).title })
        assertEquals(2, books.countBooks())
        // The finished import's progress goes back to idle a moment later.
        assertEquals(ImportIdle, withTimeout(5_000) { coordinator.progress.first { it == ImportIdle } })
    }

    @Test
    fun theTwentyFirstBookOfAFreeUserIsRefused() = runBlocking {
        val coordinator = graph.lazyBinding28.get() as ImportCoordinator
        // Twenty books are saved directly through the repository, so the library is full before
        // the import starts.
        repeat(20) { books.saveBook(com.renvalor.reader.data.db.book("Book $it").toBook()) }
        val target = ImportTarget(filePath = writeEpub(File(context.cacheDir, "extra.epub"), "Extra", "Anon", listOf("One" to "Text.")).path)

        val outcome = coordinator.importFiles(listOf(target), ImportCallbacks(onEachResult = { _, _ -> }), scanComplete = false)
        // The refusal is reported through restriction rather than as a thrown error, and the book
        // count stays at twenty.
        assertEquals(EmptyState.FIRST, outcome.restriction)
        assertEquals(20, books.countBooks())
    }

    @Test
    fun aMegaBulkBatchIsImportedByItsWorker() = runBlocking {
        // A factory is mapped for the named worker class only, so WorkManager can build that class
        // through the app graph.
        val factories = mapOf("com.renvalor.reader.importer.ImportAllWorker" to graph.lazyBinding19)
        @Suppress("UNCHECKED_CAST")
        val workerFactory = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(
            factories as Map<String, javax.inject.Provider<WorkerAssistedFactory<out ListenableWorker>>>
        )
        // The synchronous executor runs queued work on the calling thread; this setup must happen
        // before the coordinator queues anything.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setWorkerFactory(workerFactory).setExecutor(SynchronousExecutor()).build()
        )
        val coordinator = graph.lazyBinding28.get() as ImportCoordinator
        val targets = (1..4).map { n ->
            ImportTarget(filePath = writeEpub(File(context.cacheDir, "vol$n.epub"), "Volume $n", "Anon", listOf("One" to "Text $n."), series = "Saga" to n).path)
        }

        // The policy for a batch of four comes from a policy store built over the test context.
        coordinator.runMegaBulkBatch(targets, ImportPolicy(ImportPolicyStore(context)).policyFor(targets.size))
        val work = WorkManager.getInstance(context)
        withTimeout(10_000) {
            // The loop polls every 50 ms until the single work under the unique name
            // megabulk_import reaches a finished state, and withTimeout fails the test after ten
            // seconds.
            while (work.getWorkInfosForUniqueWork("megabulk_import").get().singleOrNull()?.state?.isFinished != true) delay(50)
        }

        assertEquals(4, books.countBooks())
        // getBatch(1) assumes that this is the first batch recorded in the fresh database.
        val batch = (graph.binding14.get() as app.repo.BatchImportRepository).getBatch(1)!!
        assertEquals(listOf("success", "4"), listOf(batch.status, batch.processedCount.toString()))
        // Each volume was written with the series "Saga", so all four stored rows must carry that
        // name.
        assertEquals(List(4) { "Saga" }, books.getAllBooks().map { it.seriesName })
    }
}
