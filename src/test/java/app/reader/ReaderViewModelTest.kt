/*
 * Runs the reader view model end to end under Robolectric. Each test writes a small EPUB into the
 * app's files directory, registers it through the book repository taken from the app's dependency
 * graph, and builds a fresh view model for that book id. The tests then poll with idleUntil until
 * the model's state flows settle, and assert on those flows or on rows read back from the
 * repositories. Tests that need an account run inside signedIn, which starts a backend replacement
 * before the block and stops it afterwards; goOnline turns on the paths that need the network.
 */
package app.reader

import app.repo.ReadingSession
import org.readium.r2.shared.publication.Locator
import org.json.JSONObject
import android.database.sqlite.SQLiteDatabase
import testing.startBackend
import testing.goOnline
import testing.stopBackend
import app.repo.AuthRepository
import app.session2.SessionManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.renvalor.reader.services.PendingRecallWorker

import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import kotlin.concurrent.thread
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.di.AppComponent
import app.di.ScopedComponent
import app.di.ViewModelComponent
import app.repo.BookRepository
import app.settings.ReaderTheme
import com.renvalor.reader.domain.model.LayoutPreferences
import com.renvalor.reader.RecallReaderApp
import java.io.File
import java.time.Duration
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.readium.r2.navigator.preferences.Color
import storage.ImportSource
import testing.idleUntil
import testing.writeEpub

/** The reader's view model, as Hilt's view-model factory gets it from the app's graph for a book's route. */
@RunWith(AndroidJUnit4::class)
class ReaderViewModelTest {
    /**
     * The application Robolectric creates; its generated component is the graph every binding
     * below is looked up in.
     */
    private val app = ApplicationProvider.getApplicationContext<RecallReaderApp>()
    private val graph = app.generatedComponent() as AppComponent
    /**
     * Comes from the same graph the view models are built from, so the tests write books through
     * it and read back what a view model saved.
     */
    private val books = graph.binding5.get() as BookRepository

    /**
     * Each call builds a new, independent view model whose SavedStateHandle holds the book id
     * under "bookId", as a route would; a second call for the same id shows what a reopened book
     * sees. The !! fails the test if no factory is mapped for ReaderViewModel.
     */
    private fun reader(bookId: Long) = ViewModelComponent(graph, ScopedComponent(graph), SavedStateHandle(mapOf("bookId" to bookId)))
        .hiltViewModelMap[ReaderViewModel::class.java]!!.get() as ReaderViewModel


    /**
     * runBlocking makes both writes finish before the id is returned; the second write stores
     * lastLocation on the row, and null leaves the book with no saved place.
     */
    private fun addBook(file: File, lastLocation: String?): Long = runBlocking {
        val id = books.addBook("Emma", "Jane Austen", null, null, null, null, file.path, null,
            ImportSource.APP_COPY, "key-emma", "hash-emma", "uid-emma", "complete")
        books.saveBook(books.getBook(id)!!.copy(lastLocation = lastLocation))
        id
    }

    @Test
    fun aBookOpensAtItsSavedPlaceAndABookWhoseFileIsGoneShowsTheError() {
        val file = writeEpub(File(app.filesDir, "emma.epub"), "Emma", "Jane Austen",
            listOf("Volume I" to "Emma Woodhouse, handsome, clever, and rich.", "Volume II" to "Mrs. and Miss Bates occupied..."))
        // The saved place's title and totalProgression of 0.75 are checked after opening, so the
        // model must restore this locator rather than start at the beginning.
        val saved = """{"href":"OEBPS/chapter2.xhtml","type":"application/xhtml+xml","title":"Volume II","locations":{"progression":0.5,"totalProgression":0.75}}"""
        val bookId = addBook(file, saved)
        val reader = reader(bookId)
        // Loading alone can end on an error, so the wait also requires a publication.
        idleUntil { !reader.isLoading.value && reader.publication.value != null }
        assertEquals("Emma", reader.publication.value!!.metadata.title)
        assertEquals(0.75, reader.initialLocator.value!!.locations.totalProgression!!, 0.0)
        assertEquals("Volume II", reader.currentChapterTitle.value)
        assertNull(reader.errorMessage.value)

        // The row stays while the file goes, so the second model for the same id finds the book
        // but cannot open it.
        file.delete()
        val gone = reader(bookId)
        idleUntil { !gone.isLoading.value }
        // The error text is compared exactly, so any change to its wording fails here.
        assertEquals("Missing file access. Re-import this book to restore access.", gone.errorMessage.value)
        assertNull(gone.publication.value)
    }

    @Test
    fun aFreeReaderOpeningABookOfASagaIsOfferedProEvenWhenTheDatabaseAnswersAtOnce() {
        val file = writeEpub(File(app.filesDir, "emma.epub"), "Emma", "Jane Austen", listOf("Volume I" to "Emma Woodhouse."))
        val bookId = addBook(file, null)
        // Giving the book a seriesName is what the paywall placement asserted below depends on.
        runBlocking { books.saveBook(books.getBook(bookId)!!.copy(seriesName = "Austen")) }
        // Room answers before its caller suspends, as a quick query may: the book then loads inside the constructor.
        ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
            // Each disk-IO task runs on a new thread that is joined at once, so Room's query
            // completes before its caller can suspend.
            override fun executeOnDiskIO(runnable: Runnable) = thread { runnable.run() }.join()
        })
        // The finally restores the default delegate even if construction throws, so later tests
        // get normal executors.
        val reader = try { reader(bookId) } finally { ArchTaskExecutor.getInstance().setDelegate(null) }
        idleUntil { !reader.isLoading.value }
        assertTrue(reader.showPaywall.value)
        assertEquals("saga_memory", reader.paywallPlacement.value)
    }

    @Test
    fun aLayoutChangeIsKeptForTheBook() {
        val file = writeEpub(File(app.filesDir, "emma.epub"), "Emma", "Jane Austen", listOf("Volume I" to "Emma Woodhouse."))
        val bookId = addBook(file, null)
        val reader = reader(bookId)
        idleUntil { reader.publication.value != null }
        // fromJSON returns null for a locator it cannot read, and the !! turns that into a test
        // failure.
        val place = Locator.fromJSON(JSONObject("""{"href":"OEBPS/text/c0.xhtml","type":"application/xhtml+xml","locations":{"progression":0.5}}"""))!!
        // The place is reported before the layout change so the session has a position to resume
        // from after the pages are laid out again.
        reader.onLocatorChanged(place)
        // Kind 2 sets the page margins; the write waits for the debounce. Once the pages are laid out again,
        // the reading session goes on from the place shown.
        reader.updateLayoutPreferences(LayoutPreferencesUpdater(1.5f, 2))
        // Advances the main looper's clock by one second so the debounced layout write gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The exact float comparison holds because the stored value is the same 1.5f literal that
        // was passed in.
        idleUntil { runBlocking { books.getBook(bookId)!!.layoutPreferences.pageMargins } == 1.5f }
        assertEquals(reader.locatorKey(place), reader.sessionLocation)

        // A new model reads the layout from the book row, so this shows the change was persisted,
        // not just held in memory.
        val again = reader(bookId)
        idleUntil { again.publication.value != null }
        assertEquals(1.5f, again.layoutPreferences.value.pageMargins)
    }

    @Test
    fun theDarkAndSepiaThemesGiveTheirOwnColours() {
        // Book id 1 is never loaded here; the model only serves as the mapper's argument.
        val mapper = EpubPreferencesMapper(reader(1L))
        // Maps a theme with the default layout and keeps just the background and text colours,
        // paired for comparison.
        fun colours(theme: ReaderTheme) = mapper.map(theme, 100, "serif", LayoutPreferences.DEFAULT).let { it.backgroundColor to it.textColor }
        assertEquals(Color(0x000000) to Color(0xFFFFFF), colours(ReaderTheme.DARK))
        assertEquals(Color(0xF4ECD8) to Color(0x5B4636), colours(ReaderTheme.SEPIA))
    }

    /** Opens Emma at its start and reads its first chapter (over 500 characters), whose text the session keeps after 10 s; the session. */
    private fun readFirstChapter(aiEnabled: Boolean = true): Pair<ReaderViewModel, () -> ReadingSession> {
        // The first chapter is a 44-character sentence plus a 52-character sentence repeated ten
        // times: 44 + 520 = 564 characters.
        val file = writeEpub(File(app.filesDir, "emma.epub"), "Emma", "Jane Austen", listOf("Volume I" to "Emma Woodhouse, handsome, clever, and rich. " +
            "She had lived nearly twenty-one years in the world. ".repeat(10), "Volume II" to "Mrs. and Miss Bates occupied the drawing-room floor."))
        // totalProgression is half the progression, matching a place in the first of two chapters;
        // progression 1.0 gives 0.5.
        fun place(progression: Double) = """{"href":"OEBPS/text/c0.xhtml","type":"application/xhtml+xml","locations":{"progression":$progression,"totalProgression":${progression / 2}}}"""
        val id = addBook(file, place(0.0))
        runBlocking { books.saveBook(books.getBook(id)!!.copy(aiEnabled = aiEnabled)) }
        val reader = reader(id)
        // The wait also requires a session id, since the kept text belongs to a session row.
        idleUntil { reader.publication.value != null && reader._sessionId.value != null }
        // Moving to progression 1.0 reports the end of the first chapter.
        reader.onLocatorChanged(Locator.fromJSON(JSONObject(place(1.0)))!!)
        // A non-null progressSaveJob shows the model took up the move.
        idleUntil { reader.progressSaveJob != null }
        Thread.sleep(10_000)
        val sessionId = reader._sessionId.value!!
        // The lambda rereads the row on every call, so later assertions see the current state
        // rather than a snapshot.
        val session = { runBlocking { reader.sessionRepository.getSession(sessionId) }!! }
        // Polls until both the session row holds text and the model has recorded its last session
        // location.
        idleUntil { session().sessionText != null && reader.lastSessionLocation.isNotEmpty() }
        return reader to session
    }

    @Test
    fun aReadingSessionKeepsTheTextReadAndEndsWithoutARecapSignedOut() {
        val (reader, session) = readFirstChapter()
        assertTrue(session().sessionText!!.contains("Emma Woodhouse, handsome, clever, and rich."))
        // Signed out, closing the reader must still end the session.
        reader.onReaderClose()
        idleUntil { session().endTime != null }
        assertNull(session().summary)
    }

    @Test
    fun aSignedInReaderOfABookWithAiGetsARecapOnLeaving() = signedIn {
        // Going online before reading lets the recap be produced as soon as the reader closes.
        goOnline()
        val (reader, session) = readFirstChapter()
        reader.onReaderClose()
        // The queue saves the session's summary, then the book's last recall.
        idleUntil { session().summary != null && runBlocking { books.getBook(reader.bookId) }!!.lastRecallSummary != null }
        // The summary contains the first chapter's text, so the recap is built from the text the
        // session kept.
        assertTrue(session().summary!!.contains("Emma Woodhouse, handsome, clever, and rich."))
        assertEquals(session().summary, runBlocking { books.getBook(reader.bookId) }!!.lastRecallSummary)
        // The reader still open has it as the book's last recall too.
        idleUntil { reader.currentBook.value?.lastRecallSummary == session().summary }
        // Opened again, the book shows its recap.
        val again = reader(reader.bookId)
        // The reopened model is checked only after loading ends, since the recap state is set
        // while loading.
        idleUntil { !again.isLoading.value }
        assertTrue(again.showRecap.value)
        assertEquals(session().summary, again.recapMessage.value)
    }

    @Test
    fun aSignedInFreeReaderOfABookWithoutAiGetsNoRecap() = signedIn {
        goOnline()
        // With AI disabled, neither a summary nor a pending recall should appear.
        val (reader, session) = readFirstChapter(aiEnabled = false)
        reader.onReaderClose()
        idleUntil { session().endTime != null }
        assertNull(session().summary)
        // An empty pending queue shows no recap was deferred either.
        assertTrue(runBlocking { reader.sessionRepository.getPendingRecalls() }.isEmpty())
    }

    @Test
    fun offlineTheRecapWaitsAsAPendingRecallUntilTheQueueRunsOnline() = signedIn {
        // With no goOnline, the recap cannot be made at once and has to be queued.
        val (reader, session) = readFirstChapter()
        // Keeps a collector on recallStatusMessage in the model's scope while the test polls its
        // value below.
        reader.viewModelScope.launch { reader.recallStatusMessage.collect {} }
        reader.onReaderClose()
        idleUntil { runBlocking { reader.sessionRepository.getPendingRecalls() }.isNotEmpty() }
        assertNull(session().summary)
        // The reader's pill tells of the queued recall.
        idleUntil { reader.recallStatusMessage.value == "There is a Recall queued. Processing..." }
        // The work is queued just after the row is kept.
        idleUntil { WorkManager.getInstance(app).getWorkInfosForUniqueWork("pending_recall_sync_one_time").get().size == 1 }
        goOnline()
        // The queued work's worker, made by the app's worker factory, runs the queue.
        runBlocking { TestListenableWorkerBuilder<PendingRecallWorker>(app).setWorkerFactory(app.workManagerConfiguration.workerFactory).build().doWork() }
        assertTrue(session().summary!!.contains("Emma Woodhouse, handsome, clever, and rich."))
        // After the worker runs, the queue is empty, so the pending row was removed once its
        // summary was saved.
        assertTrue(runBlocking { reader.sessionRepository.getPendingRecalls() }.isEmpty())
    }

    @Test
    fun aManualSessionRecordsOnlyFromStartToStop() {
        val file = writeEpub(File(app.filesDir, "emma.epub"), "Emma", "Jane Austen", listOf("Volume I" to "Emma Woodhouse.", "Volume II" to "Miss Bates."))
        val id = addBook(file, """{"href":"OEBPS/text/c0.xhtml","type":"application/xhtml+xml","locations":{"progression":0.0}}""")
        // In manual mode, opening the book must not start a session by itself, as the two
        // assertions below check.
        runBlocking { books.saveBook(books.getBook(id)!!.copy(sessionMode = "manual")) }
        val reader = reader(id)
        idleUntil { !reader.isLoading.value && reader.currentLocator.value != null }
        assertFalse(reader.isSessionActive.value)
        assertNull(reader._sessionId.value)
        // After this action, the test waits for a session id and checks that the session is
        // active.
        ViewModelAction(reader, 15)()
        idleUntil { reader._sessionId.value != null }
        val sessionId = reader._sessionId.value!!
        assertTrue(reader.isSessionActive.value)
        // After this action, the stored session gets an end time, and the model clears its id and
        // active flag.
        ViewModelAction(reader, 16)()
        idleUntil { runBlocking { reader.sessionRepository.getSession(sessionId) }!!.endTime != null }
        assertFalse(reader.isSessionActive.value)
        assertNull(reader._sessionId.value)
    }

    /** Runs [block] with reader@example.com signed up on the backend replacement, and so signed in. */
    private fun signedIn(block: (uid: String) -> Unit) {
        // The backend is started before sign-up, and the finally stops it even if sign-up or the
        // block fails.
        val backend = startBackend()
        try {
            runBlocking { (graph.binding15.get() as AuthRepository).signUpWithEmail("reader@example.com", "secret42") }
            // Sign-up can return before the session manager reports a login, so the test waits for
            // isLoggedIn.
            idleUntil { (graph.binding6.get() as SessionManager).isLoggedIn() }
            // Passes the uid the backend assigned; the !! fails the test if the account is
            // missing.
            block(backend.userId("reader@example.com")!!)
        } finally {
            stopBackend(backend)
        }
    }

    @Test
    fun aSignedInFreeReaderHasFiveAiActionsADayThenThePaywall() = signedIn { uid ->
        goOnline()
        val file = writeEpub(File(app.filesDir, "emma.epub"), "Emma", "Jane Austen", listOf("Volume I" to "Emma Woodhouse, handsome, clever, and rich."))
        val reader = reader(addBook(file, null))
        idleUntil { reader.publication.value != null }
        // Four of today's five actions are used.
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        // commit writes synchronously, so the model reads a count of four for this uid and day
        // before the action.
        app.getSharedPreferences("free_tier_state", 0).edit().putString("ai_action_date_$uid", today).putInt("ai_action_count_$uid", 4).commit()
        // With four used, a fifth action is still allowed.
        assertTrue(reader.canRunAiAction(PendingExplain(reader.bookId, "clever")))
        reader.explain("clever")
        idleUntil { reader.aiResult.value != null && !reader.isAiLoading.value }
        // The result starts with the quoted term, the title and the author.
        assertTrue(reader.aiResult.value!!.startsWith("\"clever\" in Emma by Jane Austen:"))
        // The fifth action brings the count to five, so the next one is refused and opens the
        // paywall.
        assertFalse(reader.canRunAiAction(PendingExplain(reader.bookId, "rich")))
        assertTrue(reader.showPaywall.value)
        assertEquals("actions_limit", reader.paywallPlacement.value)
    }

    @Test
    fun anAiActionParkedWhileSignedOutRunsOnceSignedIn() {
        goOnline()
        // Marks the signed-out trial as used, so the action below is refused and the account
        // prompt is shown.
        app.getSharedPreferences("free_tier_state", 0).edit().putBoolean("anon_taste_used", true).commit()
        val file = writeEpub(File(app.filesDir, "emma.epub"), "Emma", "Jane Austen", listOf("Volume I" to "Emma Woodhouse, handsome, clever, and rich."))
        val id = addBook(file, null)
        runBlocking { books.saveBook(books.getBook(id)!!.copy(aiEnabled = true)) }
        val reader = reader(id)
        idleUntil { reader.publication.value != null }
        // The refused action is parked; signing in later, with the same model, must run it without
        // another call.
        assertFalse(reader.canRunAiAction(PendingExplain(id, "clever")))
        assertTrue(reader.showAccountPrompt.value)
        signedIn {
            idleUntil { reader.aiResult.value != null && !reader.isAiLoading.value }
            assertTrue(reader.aiResult.value!!.startsWith("\"clever\" in Emma by Jane Austen:"))
        }
    }

    @Test
    fun aFreeReaderTakesOneAiBookAndCannotSwitchWithinThirtyDays() = signedIn {
        val file = writeEpub(File(app.filesDir, "emma.epub"), "Emma", "Jane Austen", listOf("Volume I" to "Emma Woodhouse, handsome, clever, and rich."))
        // Two books share the same file but have their own keys, and both start with AI disabled.
        val (first, second) = listOf("first", "second").map { key ->
            val id = runBlocking { books.addBook(key, "Jane Austen", null, null, null, null, file.path, null, ImportSource.APP_COPY, key, key, key, "complete") }
            runBlocking { books.saveBook(books.getBook(id)!!.copy(aiEnabled = false)) }
            reader(id)
        }
        for (reader in listOf(first, second)) {
            idleUntil { reader.book.value != null }
            // Accepting the free AI offer either turns AI on for the book or opens the paywall;
            // the wait ends on either.
            reader.onFreeAiOfferResult(true)
            idleUntil { reader.book.value!!.aiEnabled || reader.showPaywall.value }
        }
        assertTrue(runBlocking { books.getBook(first.bookId)!!.aiEnabled })
        assertFalse(runBlocking { books.getBook(second.bookId)!!.aiEnabled })
        // The second book is refused under book_limit because the first already took the free AI
        // slot.
        assertEquals("book_limit", second.paywallPlacement.value)
    }
}
