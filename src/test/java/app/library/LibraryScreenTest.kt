/*
 * Drives MainActivity through Compose UI tests on Robolectric, covering the library screen and the
 * sheets, dialogs and screens reached from it. Each test first seeds books, reading sessions,
 * preferences or an auth session through objects from the app's generated component, and only then
 * launches the activity. The constructor marks the first-boot tutorial as seen, so launches land
 * on the library. Pro status is forced by writing a CustomerInfo into SubscriptionRepository's
 * state, but only after the store's first answer has arrived so that answer cannot replace it.
 * Tests that need accounts start a local backend and stop it in finally.
 */
package app.library

import android.app.Activity
import android.os.Looper
import testing.FolderProvider
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.di.AppComponent
import app.repo.BookRepository
import app.repo.AuthRepository
import app.repo.ReadingSessionRepository
import android.content.ClipboardManager
import android.content.Intent
import testing.startBackend
import testing.idleUntil
import testing.CalibreServer
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isToggleable
import app.session2.SessionManager
import testing.writeEpub
import java.io.File
import java.time.Duration
import testing.stopBackend
import app.repo.SubscriptionRepository
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.user.UserSession
import com.renvalor.reader.MainActivity
import com.renvalor.reader.RecallReaderApp
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import testing.waitFor
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import storage.ImportSource

/** The library screen, reached from MainActivity once the tutorial has been seen. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h843dp")
class LibraryScreenTest {
    /**
     * An empty compose rule lets each test launch MainActivity itself through ActivityScenario,
     * and do so more than once in a single test.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<RecallReaderApp>()
    private val books = (app.generatedComponent() as AppComponent).binding5.get() as BookRepository

    /**
     * commit writes synchronously, so the seen flag is stored before any activity reads the
     * preferences.
     */
    init {
        app.getSharedPreferences("tutorial_prefs", 0).edit().putBoolean("tutorial_first_boot_seen", true).commit()
    }

    /**
     * Stores a pending book with a key, hash and uid made from its title, then saves a copy with
     * its series fields and last location. Any series gets index 1, so two books in one series
     * both show "#1".
     */
    private fun addBook(title: String, author: String, series: String? = null, location: String? = null) = runBlocking {
        val id = books.addBook(title, author, null, null, null, null, "/books/$title.epub", null,
            ImportSource.APP_COPY, "key-$title", "hash-$title", "uid-$title", "pending")
        books.saveBook(books.getBook(id)!!.copy(seriesId = series, seriesName = series, seriesIndex = series?.let { 1f }, lastLocation = location))
    }

    /**
     * Delegates to the shared compose helper, so the tests read as a plain wait for visible text.
     */
    private fun waitFor(text: String) = compose.waitFor(text)

    /** The store's own answer (unpaid) comes first; then the test's own Pro entitlement arrives. */
    private fun becomePro() {
        val subscriptions = (app.generatedComponent() as AppComponent).binding16.get() as SubscriptionRepository
        // idleUntil waits until the store has published a non-null state; a value written before
        // that could be replaced by the store's own answer.
        idleUntil { subscriptions.state.value != null }
        subscriptions.state.value = CustomerInfo(EntitlementInfos(mapOf("RR_Pro_Prod" to EntitlementInfo("RR_Pro_Prod", true, null, "pro_yearly"))), null)
    }

    @Test
    fun anEmptyLibrarySaysSoAndASearchWithoutMatchesOffersToClearIt() {
        // The first launch checks the empty state and the add sheet; the book is added between the
        // two launches, so the second launch loads it from the repository.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Your library is empty")
            compose.onNodeWithContentDescription("Add books").performClick()
            compose.onNodeWithText("Select files").assertExists()
        }
        addBook("Emma", "Jane Austen")
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Emma")
            // A query that matches no stored book brings up the no-results state, and Clear search
            // must bring back the full list.
            compose.onNodeWithText("Search Anything!").performTextInput("tolstoy")
            waitFor("No results")
            compose.onNodeWithText("Clear search").performClick()
            waitFor("Emma")
        }
    }

    @Test
    fun aSignedOutSyncAsksForAnAccountWhoseButtonOpensTheAccountScreen() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Your library is empty")
            // While signed out, Sync now is expected to show an account prompt whose Create
            // account button leads to a screen with a "Forgot password?" link.
            compose.onNodeWithContentDescription("Sync now").performClick()
            waitFor("Sync requires an account")
            compose.onNodeWithText("Create account").performClick()
            waitFor("Forgot password?")
        }
    }

    @Test
    fun aSecondImportWhileSignedOutAsksToProtectTheLibraryAndNotNowIsCounted() {
        // FolderProvider is installed so that documentUri can give the picker result a content Uri
        // pointing at the written EPUB.
        FolderProvider.install()
        // With one import session already counted, this import is the second one, which is the
        // case expected to raise the protect-library prompt.
        app.getSharedPreferences("library_prefs", 0).edit().putInt("import_session_count", 1).commit()
        val emma = writeEpub(File(app.cacheDir, "emma.epub"), "Emma", "Jane Austen", listOf("One" to "Highbury"))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("Your library is empty")
            compose.onNodeWithContentDescription("Add books").performClick()
            compose.onNodeWithText("Select files").performClick()
            // The file picker never opens for real under Robolectric; the test takes the intent
            // the activity started and answers it with RESULT_OK and the document Uri.
            scenario.onActivity {
                val picker = shadowOf(it)
                picker.receiveResult(picker.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(FolderProvider.documentUri(emma)))
            }
            waitFor("Don't lose your library")
            compose.onNodeWithText("Not now").performClick()
            compose.onNodeWithText("Don't lose your library").assertDoesNotExist()
        }
        // The dismissal is counted in a different preferences file, recall_prefs, and a single Not
        // now leaves the counter at 1.
        assertEquals(1, app.getSharedPreferences("recall_prefs", 0).getInt("protect_library_dismissals", 0))
    }

    @Test
    fun theLibraryQueuesABookStillWaitingForItsChapterIndex() {
        val epub = writeEpub(File(app.cacheDir, "emma.epub"), "Emma", "Jane Austen", listOf("Chapter One" to "Emma Woodhouse, handsome, clever, and rich."))
        // The book is stored as pending, with a path to a real EPUB, so indexing has a file to
        // read.
        val id = runBlocking { books.addBook("Emma", "Jane Austen", null, null, null, null, epub.path, null, ImportSource.APP_COPY, "key-Emma", "hash-Emma", "uid-Emma", "pending") }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Emma")
            // Idling the main looper for 350 ms runs the main-thread work scheduled within that
            // time; the test then polls the database every 50 ms, for up to ten seconds, until the
            // status reads complete.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350))
            runBlocking { withTimeout(10_000) { while (books.getBook(id)!!.chapterIndexStatus != "complete") delay(50) } }
        }
    }

    @Test
    fun aSagaExpandsToItsBooksAndTheBookMenuDeletesABook() {
        // Two books share a series, so the library shows them as one "2 books" entry, and the
        // second title stays hidden until that entry is expanded.
        addBook("Dune", "Frank Herbert", series = "Dune Saga")
        addBook("Dune Messiah", "Frank Herbert", series = "Dune Saga")
        // A saved totalProgression of 0.42 is expected to be shown as "42%".
        addBook("Emma", "Jane Austen", location = """{"locations":{"totalProgression":0.42}}""")
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("2 books")
            compose.onNodeWithText("42%").assertExists()
            compose.onNodeWithText("Dune Messiah").assertDoesNotExist()
            // substring = true matches the entry even when the series name is only part of its
            // text.
            compose.onNodeWithText("Dune Saga", substring = true).performClick()
            waitFor("Dune Messiah")
            compose.onAllNodes(hasText("Dune Saga #1")).assertCountEquals(2)

            compose.onNodeWithContentDescription("Emma menu").performClick()
            // Delete is clicked twice: the first click opens a confirmation whose button has the
            // same label.
            compose.onNodeWithText("Delete").performClick()
            compose.onNodeWithText("Delete").performClick()
            waitFor("Dune Messiah")
            // The deletion completes on its own schedule, so the main looper is idled until the
            // repository no longer holds three books or ten seconds pass.
            val deadline = System.currentTimeMillis() + 10_000
            while (runBlocking { books.getAllBooks() }.size == 3 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
            }
            // The assertion fixes both the two remaining titles and the order in which getAllBooks
            // returns them.
            assertEquals(listOf("Dune Messiah", "Dune"), runBlocking { books.getAllBooks() }.map { it.title })
        }
    }

    @Test
    fun settingsShowTheAboutSectionAndWatchTutorialBringsTheTutorialBack() {
        // A second seen flag is stored so that the popup reset can be checked by that key's
        // removal.
        app.getSharedPreferences("tutorial_prefs", 0).edit().putBoolean("tutorial_series_seen", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Your library is empty")
            compose.onNodeWithContentDescription("Settings").performClick()
            waitFor("Version 1.6.2-libre")
            // A free user must see no PRO badge in settings.
            compose.onNodeWithText("PRO").assertDoesNotExist()
            compose.onNodeWithText("Show popups").performScrollTo().performClick()
            waitFor("Tutorial popups reset")
            assertEquals(false, app.getSharedPreferences("tutorial_prefs", 0).contains("tutorial_series_seen"))
            // The semantics action invokes the click handler directly, without a touch gesture at
            // the node's position.
            compose.onNodeWithText("Watch tutorial").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
            waitFor("Skip")
            // The default of true means this passes only if the first-boot flag is stored as
            // false, not if it is simply removed.
            assertEquals(false, app.getSharedPreferences("tutorial_prefs", 0).getBoolean("tutorial_first_boot_seen", true))
            compose.onNodeWithText("Skip").performClick()
            waitFor("Your library is empty")
        }
    }

    @Test
    fun aSignedInProUserSeesTheProBadgeBesideTheVersion() {
        val component = app.generatedComponent() as AppComponent
        // An imported session gives the app a signed-in user; autoRefresh = false keeps the client
        // from refreshing the token during the test.
        runBlocking {
            (component.binding3.get() as SupabaseClient).auth.importSession(
                UserSession("access", "refresh", expiresIn = 3600, tokenType = "bearer", user = null), autoRefresh = false)
        }
        val subscriptions = component.binding16.get() as SubscriptionRepository
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Your library is empty")
            // The store's own answer (unpaid) comes first; then the Pro entitlement arrives.
            val deadline = System.currentTimeMillis() + 10_000
            // This waits with Thread.sleep, up to ten seconds, for the store's first answer before
            // the entitlement is written.
            while (subscriptions.state.value == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
            subscriptions.state.value = CustomerInfo(EntitlementInfos(mapOf("RR_Pro_Prod" to
                EntitlementInfo("RR_Pro_Prod", true, null, "pro_yearly"))), null)
            compose.onNodeWithContentDescription("Settings").performClick()
            waitFor("PRO")
        }
    }
    @Test
    fun aProReaderBrowsesTheCalibreServersCatalogueAndImportsABookThenTwoTogether() {
        val component = app.generatedComponent() as AppComponent
        // The backend serves sign-up and event logging for this test and is stopped in finally,
        // even when an assertion fails.
        val backend = startBackend()
        runBlocking { (component.binding15.get() as AuthRepository).signUpWithEmail("reader@example.com", "secret42") }
        // Three EPUBs are served by CalibreServer under one series, and the later assertions
        // expect their calibreBookId values to be 1, 2 and 3.
        val novels = listOf("Emma", "Persuasion", "Sanditon").map { writeEpub(File(app.cacheDir, "$it.epub"), it, "Jane Austen", listOf("Volume I" to "$it begins.")) }
        try {
            CalibreServer(novels, series = "Austen Novels").use { calibre ->
                app.getSharedPreferences("recall_prefs", 0).edit().putString("calibre_base_url", calibre.url).commit()
                ActivityScenario.launch(MainActivity::class.java).use {
                    waitFor("Your library is empty")
                    // Free, it is a Pro feature; Pro, the server's catalogues, a list of its books, and back.
                    compose.onNodeWithContentDescription("Add books").performClick()
                    compose.onNodeWithText("Browse Calibre").performClick()
                    // A free user gets the upgrade message instead of the catalogue.
                    waitFor("Upgrade to Recall Pro to sync from Calibre and keep your library in sync.")
                    compose.onNodeWithText("OK").performClick()
                    becomePro()
                    // The test waits until SessionManager reports Pro, so the second tap on Browse
                    // Calibre opens the catalogue rather than the upgrade message again.
                    idleUntil { (component.binding6.get() as SessionManager).isPro() }
                    compose.onNodeWithContentDescription("Add books").performClick()
                    compose.onNodeWithText("Browse Calibre").performClick()
                    waitFor("By Title")
                    // A catalogue has no authors, so its row shows the summary.
                    compose.onNodeWithText("Books sorted by Title").assertExists()
                    compose.onNodeWithText("By Title").performClick()
                    waitFor("Sanditon")
                    // A book's Import brings it in as a copy in files/books; the two ticked then come in together.
                    compose.onAllNodesWithText("Import")[0].performClick()
                    waitFor("Downloaded 1 book from Calibre.")
                    assertEquals(listOf("Emma"), runBlocking { books.getAllBooks() }.map { it.title })
                    // Toggles 1 and 2 tick the second and third books; toggle 0 is left alone,
                    // since that book is already imported.
                    compose.onAllNodes(isToggleable())[1].performClick()
                    compose.onAllNodes(isToggleable())[2].performClick()
                    compose.onNodeWithText("Import selected (2)").performClick()
                    waitFor("Downloaded 2 books from Calibre.")
                    // Sorting by title makes the check independent of the order the imports
                    // finished in.
                    assertEquals(listOf("Emma" to "1", "Persuasion" to "2", "Sanditon" to "3"), runBlocking { books.getAllBooks() }.map { it.title to it.calibreBookId }.sortedBy { it.first })
                    // Only names ending in .epub are counted, so other files in files/books do not
                    // change the total of three.
                    assertEquals(3, File(app.filesDir, "books").listFiles()!!.count { it.name.endsWith(".epub") })
                    compose.onNodeWithContentDescription("Back").performClick()
                    waitFor("By Newest")
                    // Its series, and the books of one.
                    compose.onNodeWithText("By Series").performClick()
                    // The series list loads from the server, so the test waits for the name to
                    // appear and then clicks its first matching node.
                    idleUntil { compose.onAllNodesWithText("Austen Novels").fetchSemanticsNodes().isNotEmpty() }
                    compose.onAllNodesWithText("Austen Novels")[0].performClick()
                    waitFor("Persuasion")
                }
            }
        } finally {
            stopBackend(backend)
        }
    }

    @Test
    fun aProReaderMakesADeepRecallOfTheBooksPastRecapsAndCopiesIt() {
        val backend = startBackend()
        try {
            val component = app.generatedComponent() as AppComponent
            runBlocking { (component.binding15.get() as AuthRepository).signUpWithEmail("reader@example.com", "secret42") }
            addBook("Emma", "Jane Austen")
            // Both sessions belong to book id 1, which assumes Emma is the first row stored; each
            // session is saved 500 ms after its start.
            val sessions = component.binding10.get() as ReadingSessionRepository
            runBlocking {
                for ((start, recap) in listOf(1000L to "Emma met Harriet.", 2000L to "Mr. Elton proposed.")) {
                    sessions.saveSession(sessions.startSession(1, "c0", start), start + 500, "", recap)
                }
            }
            ActivityScenario.launch(MainActivity::class.java).use {
                waitFor("Emma")
                // Free, it is locked; once the Pro entitlement arrives, it is made.
                compose.onNodeWithContentDescription("Emma menu").performClick()
                compose.onNodeWithText("Deep Recall").performClick()
                waitFor("Deep Recall is for Pro members.")
                // After becoming Pro, the sheet is closed and the menu opened again, so Deep
                // Recall is offered under the new status.
                becomePro()
                compose.onNodeWithContentDescription("Close sheet").performClick()
                compose.onNodeWithContentDescription("Emma menu").performClick()
                compose.onNodeWithText("Deep Recall").performClick()
                compose.onNodeWithText("Generate").performClick()
                // The expected text is the two recaps in the order of their start times, joined by
                // a single space.
                waitFor("Emma met Harriet. Mr. Elton proposed.")
                // "Based on 2 sessions" matches the two sessions saved before launch.
                compose.onNodeWithText("Based on 2 sessions").assertExists()
                compose.onNodeWithText("Copy").performClick()
                // Copy must put exactly the generated text into the first item of the system
                // clipboard.
                assertEquals("Emma met Harriet. Mr. Elton proposed.", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
                compose.onNodeWithText("Share").performClick()
                it.onActivity { activity ->
                    val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
                    assertEquals("Emma met Harriet. Mr. Elton proposed.", share.getStringExtra(Intent.EXTRA_TEXT))
                }
                // The same recaps again: the function's cached one, logged as such.
                compose.onNodeWithText("Update").performClick()
                // The backend's reading_events rows are polled until one has the event type
                // DEEP_RECALL_CACHED_HIT; the comparison includes the quotes that the stored
                // value's string form carries.
                idleUntil { backend.rows("reading_events").any { it["event_type"].toString() == "\"DEEP_RECALL_CACHED_HIT\"" } }
            }
        } finally {
            stopBackend(backend)
        }
    }
}
