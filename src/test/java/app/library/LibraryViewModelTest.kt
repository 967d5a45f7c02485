/*
 * Drives LibraryViewModel end to end on Robolectric against the app's real dependency graph. Each
 * test seeds books straight into the BookRepository taken from that graph, either with addBook or
 * by writing real EPUB files with writeEpub. It then builds a view model with library(), calls its
 * actions, and waits with idleUntil until its asynchronous state matches before asserting. The
 * repository is read back afterwards to check what the view model stored. Tests that use a stub
 * server (OpenLibraryServer, the backend, CalibreServer) start it first and stop or close it in a
 * finally or use block, so it is shut down even when an assertion fails.
 */
package app.library

import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.di.AppComponent
import app.importer.ImportFailure
import app.di.ScopedComponent
import app.di.ViewModelComponent
import app.repo.BookRepository
import com.renvalor.reader.RecallReaderApp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.compose.runtime.mutableStateOf
import app.repo.SeriesRepository
import com.renvalor.reader.domain.model.Book
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import storage.ImportSource
import openlibrary.OpenLibraryServer
import testing.FolderProvider
import testing.idleUntil
import testing.CalibreServer
import app.session2.SessionManager
import testing.startBackend
import testing.stopBackend
import app.repo.AuthRepository
import app.repo.SubscriptionRepository
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import org.json.JSONObject
import java.net.URL
import testing.writeEpub

/** The library's view model, as Hilt's view-model factory gets it from the app's graph. */
@RunWith(AndroidJUnit4::class)
class LibraryViewModelTest {
    /**
     * Cast to RecallReaderApp so generatedComponent() can be reached; the cast throws if the test
     * application is of another class.
     */
    private val app = ApplicationProvider.getApplicationContext<RecallReaderApp>()
    /**
     * binding5, binding13, binding15, binding16 and binding6 are read off this graph and cast to
     * the repository or manager type each test needs.
     */
    private val graph = app.generatedComponent() as AppComponent
    /**
     * Every test seeds rows into this repository with runBlocking and reads it back to check what
     * the view model wrote.
     */
    private val books = graph.binding5.get() as BookRepository

    /**
     * Each call builds its own ViewModelComponent, with a new ScopedComponent and an empty
     * SavedStateHandle, and takes LibraryViewModel from its view-model map. The !! throws if the
     * map has no entry for it. Most tests call it only after seeding.
     */
    private fun library() = ViewModelComponent(graph, ScopedComponent(graph), SavedStateHandle())
        .hiltViewModelMap[LibraryViewModel::class.java]!!.get() as LibraryViewModel


    /**
     * Stores a book under a fixed author with the given cover and file paths, then rewrites it
     * with the series fields. The key, hash and uid are derived from the title, so each title
     * yields its own. Any non-null series gets the name "Dune" whatever its id: addBook("Dune
     * Messiah", "dune", 2f) stores seriesId "dune", seriesName "Dune" and seriesIndex 2.0. Returns
     * the new row's id.
     */
    private fun addBook(title: String, series: String?, index: Float?, file: File? = null, cover: File? = null): Long = runBlocking {
        // Without a file the path falls back to /books/<title>.epub, which is not created on the
        // test device; the refresh test relies on this to get a book whose file is missing.
        val id = books.addBook(title, "Frank Herbert", null, null, null, cover?.path, file?.path ?: "/books/$title.epub", null,
            ImportSource.APP_COPY, "key-$title", "hash-$title", "uid-$title", "pending")
        // The row is re-read because the series fields go in through saveBook, not addBook;
        // getBook!! throws if the insert left no row.
        books.saveBook(books.getBook(id)!!.copy(seriesId = series, seriesName = series?.let { "Dune" }, seriesIndex = index))
        id
    }

    /**
     * Two books of one saga are added out of series order (index 2 before index 1), plus one book
     * with no series. Under TITLE order the list holds two items, the saga counting as one, and
     * the saga's books come back in index order. The saga starts collapsed, and each invocation of
     * SeriesToggleAction flips isExpanded.
     */
    @Test
    fun theBooksOfOneSagaAreGroupedAndTheSagaExpandsAndCollapses() {
        addBook("Dune Messiah", "dune", 2f)
        addBook("Dune", "dune", 1f)
        addBook("The Dosadi Experiment", null, null)
        val library = library()
        // By title, each saga keeps its series order.
        library.sortOrder.value = SortOrder.TITLE
        // Two items, not three, shows that the saga's two books fold into a single entry.
        idleUntil { library.libraryItems.value.size == 2 }

        val saga = library.libraryItems.value.filterIsInstance<SagaGroup>().single()
        assertEquals(listOf("Dune", "Dune Messiah"), saga.books.map { it.title })
        assertEquals("The Dosadi Experiment", library.libraryItems.value.filterIsInstance<SingleBook>().single().book.title)
        assertFalse(saga.isExpanded)

        // The same saga object, captured while collapsed, is passed to both toggles. Each wait
        // re-reads libraryItems instead of trusting the captured saga, whose isExpanded was read
        // before the toggle.
        SeriesToggleAction(library, saga, 0)()
        idleUntil { library.libraryItems.value.filterIsInstance<SagaGroup>().single().isExpanded }
        SeriesToggleAction(library, saga, 0)()
        idleUntil { !library.libraryItems.value.filterIsInstance<SagaGroup>().single().isExpanded }
    }

    /**
     * Whipping Star gets its own author, a publisher, an ISBN and a read time, so each of those
     * fields can be searched on its own while Dune matches none of them.
     */
    @Test
    fun theSearchAndTheFiltersNarrowTheListAndTheOrderSortsIt() {
        addBook("Dune", "dune", 1f)
        val whipping = addBook("Whipping Star", null, null)
        runBlocking {
            val book = books.getBook(whipping)!!
            // A lastReadTime one minute after its own addedTime marks the book as read, which puts
            // it ahead of Dune in the default order.
            books.saveBook(book.copy(author = "Brian Herbert", publisher = "Putnam", isbn = "9780399120000", lastReadTime = book.addedTime + 60_000))
        }
        val library = library()
        // Single books map to their title and sagas to their series name; the cast throws if
        // libraryItems holds any other item type.
        fun titles() = library.libraryItems.value.map { (it as? SingleBook)?.book?.title ?: (it as SagaGroup).seriesName }

        // Most recently read first, then sagas before single books by title.
        idleUntil { titles() == listOf("Whipping Star", "Dune") }
        library.sortOrder.value = SortOrder.TITLE
        idleUntil { titles() == listOf("Dune", "Whipping Star") }

        // The publisher in lower case, the ISBN and a lower-case part of the author's first name
        // each leave only Whipping Star. So the search covers those fields and ignores case, while
        // the TITLE order set above stays in force.
        for (text in listOf("putnam", "9780399120000", "brian")) {
            library.setQuery(text)
            idleUntil { titles() == listOf("Whipping Star") }
        }
        // "dune" matches Dune's title and series but no field of Whipping Star.
        library.setQuery("dune")
        idleUntil { titles() == listOf("Dune") }
        // The query is cleared first so it does not also narrow the filter results below.
        library.clearSearch()
        // "Frank" matches only Dune's author, because the other book's author was replaced with
        // one that lacks it.
        library.setFilter(LibraryFilters(author = "Frank"))
        idleUntil { titles() == listOf("Dune") }
        // Neither book was given the year 1970, so the year filter leaves nothing.
        library.setFilter(LibraryFilters(year = "1970"))
        idleUntil { titles().isEmpty() }
    }

    /**
     * The first scan runs with no EPUB on the device and reports that through getSelectedState.
     * The second scan finds dune.epub in Downloads and emma.EPUB under Books/Austen, but not
     * notes.txt, so files are picked by extension regardless of case. emma's file holds plain
     * text, so its content is not checked at this stage.
     */
    @Test
    fun scanningTheDeviceFindsTheEpubFilesInItsBookFolders() {
        val library = library()
        // scanLibraryBooks suspends until it is done, so after runBlocking nothing is pending and
        // the results are asserted without idleUntil.
        runBlocking { scanLibraryBooks(library) }
        assertEquals("No new EPUB files found on device", library.getSelectedState.value)

        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        val dune = writeEpub(File(downloads, "dune.epub"), "Dune", "Frank Herbert", listOf("One" to "Arrakis"))
        File(downloads, "notes.txt").writeText("text")
        val emma = File(Environment.getExternalStorageDirectory(), "Books/Austen/emma.EPUB").apply { parentFile!!.mkdirs(); writeText("epub") }
        runBlocking { scanLibraryBooks(library) }
        // The expected paths are sorted, so discoveredBooks must come in path order; a successful
        // scan also clears the message and the scanning flag.
        assertEquals(listOf(emma.path, dune.path).sorted(), library.discoveredBooks.value.map { it.path })
        assertNull(library.getSelectedState.value)
        assertFalse(library.isScanning.value)

        // A found book is imported from where it lies, and leaves the books being imported.
        val found = library.discoveredBooks.value.first { it.path == dune.path }
        // activeImportPaths is filled by hand, as it would be before an import, so the test can
        // see ImportDiscoveredBook remove the book when it finishes.
        library.activeImportPaths.value = listOf(found)
        runBlocking { ImportDiscoveredBook(found, library)() }
        // Only the book that was invoked is imported; emma stays discovered and out of the
        // repository.
        assertEquals(listOf("Dune"), runBlocking { books.getAllBooks() }.map { it.title })
        assertTrue(library.activeImportPaths.value.isEmpty())
    }

    /**
     * Only dune gets a real copy and cover under filesDir; the two saga books have default paths
     * and no files.
     */
    @Test
    fun deletingABookRemovesItsRowItsCopyAndItsCoverAndDeletingASagaRemovesItsBooks() {
        val copy = File(app.filesDir, "books/dune.epub").apply { parentFile!!.mkdirs(); writeText("epub") }
        val cover = File(app.filesDir, "covers/dune.jpg").apply { parentFile!!.mkdirs(); writeText("jpg") }
        val dune = addBook("Dune", null, null, copy, cover)
        val children = addBook("Children of Dune", "dune", 3f)
        val emperor = addBook("God Emperor of Dune", "dune", 4f)
        val library = library()
        // Waits until getAuthorsState has three entries before anything is deleted.
        idleUntil { library.getAuthorsState.value.size == 3 }

        library.deleteBook(runBlocking { books.getBook(dune)!! })
        // The files are polled because deleteBook is not awaited here.
        idleUntil { !copy.exists() && !cover.exists() }
        assertNull(runBlocking { books.getBook(dune) })

        // DeleteSeriesAction takes the series id "dune", not its name, and removes every book
        // stored with that id.
        runBlocking { DeleteSeriesAction(library, "dune")() }
        idleUntil { runBlocking { books.getAllBooks() }.isEmpty() }
        // The elvis operator makes this pass only when both rows are gone.
        assertNull(runBlocking { books.getBook(children) ?: books.getBook(emperor) })
    }

    /**
     * Twenty books are seeded first, so the EPUB handed to handleFilePaths would be the
     * twenty-first; the import is refused with a message and the count stays at 20.
     */
    @Test
    fun theTwentyFirstBookOfAFreeUserIsRefusedAndTheUserIsTold() {
        for (i in 1..20) addBook("Book $i", null, null)
        val library = library()
        val emma = writeEpub(File(app.cacheDir, "emma.epub"), "Emma", "Jane Austen", listOf("One" to "Highbury"))
        library.handleFilePaths(listOf(Uri.fromFile(emma)), false, null)
        // Waits for any message, then checks that it is the limit one.
        idleUntil { library.getSelectedState.value != null }
        assertEquals("Book limit reached. Upgrade to import more.", library.getSelectedState.value)
        assertEquals(20, runBlocking { books.getAllBooks() }.size)
    }

    /**
     * The import points at a file that does not exist in the cache dir, so it can only fail.
     */
    @Test
    fun anImportThatFailsIsShownAndTheAppGoesOn() {
        // What would take the app down reaches the main thread's uncaught-exception handler.
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Every throwable that reaches this thread's handler is collected instead of ending the
        // run.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val library = library()
            library.handleFilePaths(listOf(Uri.fromFile(File(app.cacheDir, "missing.epub"))), false, null)
            idleUntil { library.importState.value is ImportFailure }
            // Runs whatever is still queued on the main looper once the failure state appears, so
            // a crash posted late is also caught before the handler is restored.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            // Restored in finally so later code gets the previous handler even if the wait times
            // out.
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun pickedFilesThatAreNotEpubsAreSkippedWithASnackbarAndAnEmptyPickSaysSo() {
        // FolderProvider must be installed before documentUri is used to build the picked URIs.
        FolderProvider.install()
        val dir = File(app.cacheDir, "picked").apply { mkdirs() }
        val notes = File(dir, "notes.txt").apply { writeText("notes") }
        val emma = writeEpub(File(dir, "emma.epub"), "Emma", "Jane Austen", listOf("One" to "Highbury"))
        val library = library()
        val snackbars = SnackbarHostState()
        // With Dispatchers.Unconfined, work that handlePickedFiles starts in this scope runs in
        // the caller up to its first suspension, so the snackbar is already current when the call
        // returns.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        handlePickedFiles(listOf(notes, emma).map { FolderProvider.documentUri(it) }, scope, snackbars, library)
        assertEquals("Skipped 1 non-EPUB file(s)", snackbars.currentSnackbarData?.visuals?.message)
        idleUntil { runBlocking { books.getAllBooks() }.map { it.title } == listOf("Emma") }

        // A SnackbarHostState shows one snackbar at a time; dismissing the first lets the next one
        // be shown.
        snackbars.currentSnackbarData?.dismiss()
        // An empty pick imports nothing and only reports that no files were chosen.
        handlePickedFiles(emptyList(), scope, snackbars, library)
        idleUntil { snackbars.currentSnackbarData?.visuals?.message == "No files selected." }
    }

    /**
     * A folder tree is scanned through FolderProvider URIs. The small folder's one EPUB is
     * imported at once and showEpubReaderToc stays false. The big tree's four EPUBs sit one level
     * down, in saga, so the scan descends into subfolders. Four exceeds the threshold of 3, so
     * those books are held in pendingImport as Targets until pageLoadContinuation imports them.
     */
    @Test
    fun aPickedFolderGoesStraightInOrThroughTheMegaBulkSheetWhenItIsBig() {
        FolderProvider.install()
        val small = File(app.cacheDir, "small").apply { mkdirs() }
        writeEpub(File(small, "dune.epub"), "Dune", "Frank Herbert", listOf("One" to "Arrakis"))
        File(small, "notes.txt").writeText("notes")
        val library = library()
        runBlocking { ScanFolder(library, FolderProvider.treeUri(small))() }
        assertEquals(listOf("Dune"), runBlocking { books.getAllBooks() }.map { it.title })
        assertFalse(library.showEpubReaderToc.value)

        // More than the MegaBulk threshold (3), in a subfolder: the sheet asks first.
        val big = File(app.cacheDir, "big/saga").apply { mkdirs() }
        for (i in 1..4) writeEpub(File(big, "$i.epub"), "Book $i", "Frank Herbert", listOf("One" to "Chapter $i"))
        runBlocking { ScanFolder(library, FolderProvider.treeUri(big.parentFile!!))() }
        assertTrue(library.showEpubReaderToc.value)
        // The cast throws if pendingImport holds anything other than Targets.
        assertEquals(4, (library.pendingImport as Targets).targets.size)
        runBlocking { pageLoadContinuation(library.pendingImport!!, library, false) }
        // 5 is the one book from the small folder plus the four that were held back.
        assertEquals(5, runBlocking { books.getAllBooks() }.size)
    }

    @Test
    fun booksThatTheirEpubsPutInOneSeriesAreImportedAsOneSaga() {
        // Both EPUBs carry series metadata for Dune, with index 1 and index 2.
        val files = listOf("Dune" to 1, "Dune Messiah" to 2).map { (title, index) ->
            writeEpub(File(app.cacheDir, "$title.epub"), title, "Frank Herbert", listOf("One" to "Sand."), series = "Dune" to index)
        }
        val library = library()
        library.handleFilePaths(files.map(Uri::fromFile), false, null)
        // singleOrNull is null while there is no saga or more than one, so the wait holds until
        // exactly one saga has both books.
        idleUntil { library.libraryItems.value.filterIsInstance<SagaGroup>().singleOrNull()?.books?.size == 2 }
        assertEquals(listOf(1f, 2f), runBlocking { books.getAllBooks() }.sortedBy { it.seriesIndex }.map { it.seriesIndex })
    }

    @Test
    fun aBookWhoseEpubNamesNoSeriesGetsTheOneThatTheBookLookUpFinds() {
        // The expected series comes from the stub's catalog.json, not from the EPUB, which names
        // none; the stub is stopped in finally.
        val openLibrary = OpenLibraryServer(File("stubs/openlibrary/catalog.json")).start()
        try {
            val file = writeEpub(File(app.cacheDir, "empire.epub"), "Foundation and Empire", "Isaac Asimov", listOf("One" to "Psychohistory."))
            val library = library()
            library.handleFilePaths(listOf(Uri.fromFile(file)), false, null)
            // Waits for the lookup to fill seriesName on the single stored book.
            idleUntil { runBlocking { books.getAllBooks() }.singleOrNull()?.seriesName != null }
            val book = runBlocking { books.getAllBooks() }.single()
            assertEquals("Foundation Series" to 2f, book.seriesName to book.seriesIndex)
        } finally {
            openLibrary.stop()
        }
    }

    /**
     * Both books start with chapterIndexStatus "pending" from addBook. refreshLibrary indexes the
     * one whose file exists under filesDir, taking it to "complete", and marks the one left at the
     * default missing path as "permission".
     */
    @Test
    fun aRefreshIndexesPendingBooksWhoseFileIsThereAndMarksTheOthersAsWaitingForPermission() {
        val file = writeEpub(File(app.filesDir, "dune.epub"), "Dune", "Frank Herbert", listOf("Book One" to "A beginning is the time for taking the most delicate care."))
        val readable = addBook("Dune", null, null, file)
        val gone = addBook("Children of Dune", null, null)
        library().refreshLibrary()
        idleUntil { runBlocking { books.getBook(gone)!!.chapterIndexStatus } == "permission" }
        idleUntil { runBlocking { books.getBook(readable)!!.chapterIndexStatus } == "complete" }
    }

    /**
     * dune is the id of a stored series, as a string, so the first book joins a saga that
     * existingSagas can return. Three more books are flagged for series lookup. After
     * refreshLibrary they fill _chapterIndexState, which this test treats as the queue of waiting
     * books.
     */
    @Test
    fun theReviewQueuePlacesEachWaitingBookAndMovesOnToTheNext() {
        val dune = runBlocking { (graph.binding13.get() as SeriesRepository).findOrCreateSeries("Dune", "Dune") }.id.toString()
        addBook("Dune", dune, 1f)
        for (title in listOf("Emma", "Blade Runner Notes", "Dune Messiah")) runBlocking { books.setPendingSeriesLookup(addBook(title, null, null), true) }
        val library = library()
        library.refreshLibrary()
        idleUntil { library._chapterIndexState.value.size == 3 }
        // The series dialog's states and its Apply (FilterApplyAction over SeriesSelectionHandler), as SeriesDialog joins them.
        val pending = mutableStateOf(library._chapterIndexState.value)
        val book = mutableStateOf<Book?>(pending.value.first())
        val mode = mutableStateOf(BookScanMode.PENDING_REVIEW)
        val open = mutableStateOf(true)
        // Runs one Apply on whichever book is current. Handlers of kind 1 and kind 0 are built
        // over the same states the dialog uses, and markStandalone is the standalone path. It then
        // waits until that book leaves the queue and reloads pending. Each call relies on the
        // handlers moving book.value on to the next waiting book.
        fun apply(source: String, name: String = "", number: String = "", saga: SagaGroup? = null): Book {
            val current = book.value!!
            FilterApplyAction(saga, SeriesSelectionHandler(library, current, mode, pending, book, open, 1), { library.markStandalone(current) },
                mutableStateOf(number), mutableStateOf(source), SeriesSelectionHandler(library, current, mode, pending, book, open, 0), mutableStateOf(name))()
            idleUntil { library._chapterIndexState.value.none { it.bookId == current.bookId } }
            pending.value = library._chapterIndexState.value
            return current
        }
        // The three calls follow the queue's own order, so each choice is checked against the book
        // the call returned rather than by title.
        val replicant = apply("new", name = "Replicants", number = "1")
        // single throws unless exactly one saga has the dune id.
        val messiah = apply("existing", number = "2", saga = library.existingSagas().single { it.seriesId == dune })
        // The dialog is still open while one book is left.
        assertTrue(open.value)
        val standalone = apply("standalone")
        fun stored(book: Book) = runBlocking { books.getBook(book.bookId)!! }
        assertEquals(listOf("Replicants" to 1f, "Dune" to 2f, null to null),
            listOf(replicant, messiah, standalone).map { stored(it).seriesName to stored(it).seriesIndex })
    }

    /**
     * One EPUB with series Dune becomes a saga, which is then renamed. A second EPUB naming Dune
     * again joins the same seriesId, so the old name still leads to it. A third book, in Later
     * Dune, gets its own series; renaming it to the name already in use moves all three books into
     * the first seriesId under that name.
     */
    @Test
    fun aRenamedSagaKeepsItsOldNameAsAnAliasForTheNextBookAndMergesIntoASeriesOfTheSameName() {
        fun dune(title: String, index: Int) = Uri.fromFile(writeEpub(File(app.cacheDir, "$title.epub"), title, "Frank Herbert",
            listOf("One" to "Sand."), series = "Dune" to index))
        val library = library()
        library.handleFilePaths(listOf(dune("Dune", 1)), false, null)
        idleUntil { runBlocking { books.getAllBooks() }.singleOrNull()?.seriesId != null }
        val seriesId = runBlocking { books.getAllBooks() }.single().seriesId!!
        library.renameSaga(seriesId, "Dune Chronicles")
        idleUntil { runBlocking { books.getAllBooks() }.single().seriesName == "Dune Chronicles" }
        library.handleFilePaths(listOf(dune("Dune Messiah", 2)), false, null)
        idleUntil { runBlocking { books.getAllBooks() }.let { all -> all.size == 2 && all.all { it.seriesId == seriesId } } }
        // Another saga renamed to that name merges into it.
        library.handleFilePaths(listOf(Uri.fromFile(writeEpub(File(app.cacheDir, "Heretics.epub"), "Heretics", "Frank Herbert",
            listOf("One" to "Sand."), series = "Later Dune" to 1))), false, null)
        // Waits until Heretics has been given a series before it is renamed.
        idleUntil { runBlocking { books.getAllBooks() }.let { all -> all.size == 3 && all.all { it.seriesId != null } } }
        library.renameSaga(runBlocking { books.getAllBooks() }.single { it.title == "Heretics" }.seriesId!!, "Dune Chronicles")
        idleUntil { runBlocking { books.getAllBooks() }.all { it.seriesId == seriesId && it.seriesName == "Dune Chronicles" } }
    }

    /**
     * Signs up on the stub backend, then replaces the subscription state with a CustomerInfo
     * holding one entitlement marked true, and waits until SessionManager reports Pro.
     */
    @Test
    fun aProReadersSeriesEditOfABookFromCalibreIsWrittenBackToTheServer() {
        val backend = startBackend()
        try {
            runBlocking { (graph.binding15.get() as AuthRepository).signUpWithEmail("reader@example.com", "secret42") }
            val subscriptions = graph.binding16.get() as SubscriptionRepository
            idleUntil { subscriptions.state.value != null }
            subscriptions.state.value = CustomerInfo(EntitlementInfos(mapOf("RR_Pro_Prod" to EntitlementInfo("RR_Pro_Prod", true, null, "pro_yearly"))), null)
            idleUntil { (graph.binding6.get() as SessionManager).isPro() }
            // use closes the CalibreServer stub when the block ends. Its URL and library id go
            // into recall_prefs, and commit writes them synchronously, before the view model is
            // built.
            CalibreServer(listOf(writeEpub(File(app.cacheDir, "Emma.epub"), "Emma", "Jane Austen", listOf("Volume I" to "Emma begins.")))).use { calibre ->
                app.getSharedPreferences("recall_prefs", 0).edit().putString("calibre_base_url", calibre.url).putString("calibre_library_id", calibre.libraryId).commit()
                // The book is tied to Calibre book "1", the id the server is queried with below.
                val id = runBlocking { books.addBook("Emma", "Jane Austen", null, null, null, null, "/books/Emma.epub", null,
                    ImportSource.APP_COPY, "key-emma", "hash-emma", "uid-emma", "pending", calibreBookId = "1") }
                val library = library()
                // The series dialog's save (SeriesSelectionHandler kind 1) of a new saga and number.
                runBlocking { saveSeriesName(library, id, "Highbury", 2f) }
                // saveSeriesName is awaited with runBlocking, so the sync result is already in
                // syncFlow.
                assertEquals("Synced with Calibre", library.syncFlow.value)
                // Reads the book back from the stub's JSON endpoint, where series_index comes back
                // as the double 2.0.
                val book = JSONObject(URL("${calibre.url}/ajax/book/1/${calibre.libraryId}").readText())
                assertEquals(listOf("Emma", "Highbury", 2.0), listOf(book.getString("title"), book.getString("series"), book.getDouble("series_index")))
            }
        } finally {
            stopBackend(backend)
        }
    }
}
