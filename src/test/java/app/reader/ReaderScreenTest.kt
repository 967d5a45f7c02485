/*
 * Runs the reader inside MainActivity on a fixed 411 by 843 dp screen and checks what the reader
 * shows and what gets stored. Each test launches the activity and opens a book by sending it an
 * ACTION_SEND intent with an EPUB made by writeEpub. It moves through the book with the table of
 * contents, key events and text selections. It waits on the progress label, which reads as the
 * share of the book before the page, then the share of its chapter. Stored state is checked
 * through the app graph's repositories, shared preferences, the SQLite file and stub servers;
 * backend tests stop the backend in finally.
 */
package app.reader

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.renvalor.reader.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import app.repo.HighlightRepository
import app.backup.QueueStatus
import app.backup.RecallQueueService
import app.backup.RecallQueueState
import app.repo.AuthRepository
import app.repo.BookRepository
import app.repo.ReadingSessionRepository
import app.book.entity.updateSessionText
import testing.longPressSelect
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import app.di.AppComponent
import com.renvalor.reader.RecallReaderApp
import android.database.sqlite.SQLiteDatabase
import org.junit.Test
import androidx.compose.ui.test.hasAnySibling
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import testing.waitFor
import testing.writeEpub
import testing.startBackend
import testing.goOnline
import testing.tapImage
import testing.idleUntil
import javax.imageio.ImageIO
import java.awt.image.BufferedImage
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.Shadows.shadowOf
import android.provider.MediaStore
import android.graphics.BitmapFactory
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import testing.stopBackend

/** The reader as the app opens it: a book shared into the app opens in the reader route, over the library. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h843dp")
class ReaderScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Marks the first-boot tutorial as seen before each launch; commit writes it at once, so the
     * activity reads it on start.
     */
    @Before
    fun skipTutorial() {
        context.getSharedPreferences("tutorial_prefs", 0).edit().putBoolean("tutorial_first_boot_seen", true).commit()
    }

    /** Shares [epub] into the app, as another app would; it opens in the reader at its start. */
    private fun share(scenario: ActivityScenario<MainActivity>, epub: File) {
        // callActivityOnNewIntent hands the intent to the running activity, as if the book were
        // shared into the app while it is open.
        scenario.onActivity { activity ->
            val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(epub)).setType("application/epub+zip")
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent)
        }
        // "0% / 0%" is the book's first page.
        compose.waitFor("0% / 0%")
    }

    /** Shares a four-chapter book (three pages a chapter) into the app; it opens at its start. */
    private fun openSharedBook(scenario: ActivityScenario<MainActivity>) {
        // 350 repeats give each chapter three pages on this screen. Only Chapter Four starts with
        // the lighthouse sentence, so a search for it has exactly one hit.
        val chapters = listOf("One", "Two", "Three", "Four").map { "Chapter $it" to (if (it == "Four") "A lighthouse stood by the sea. " else "") + "Walking on. ".repeat(350) }
        val epub = writeEpub(File(context.cacheDir, "walk.epub"), "The Long Walk", "Ann Writer", chapters)
        share(scenario, epub)
        compose.onNodeWithText("The Long Walk").assertExists()
    }

    /** Opens the shared book at Chapter Four (it has the lighthouse), selects [text] and taps the selection's [action]. */
    private fun selectInChapterFour(scenario: ActivityScenario<MainActivity>, text: String, action: String) {
        openSharedBook(scenario)
        // Chapter Four starts after three of the four chapters, so the label reads 75%.
        openChapter("Chapter Four", "75% / 0%")
        scenario.onActivity { it.longPressSelect(text) }
        compose.onNodeWithText(action).performClick()
    }

    /**
     * Opens the TOC, taps the chapter and waits for the progress label expected there.
     */
    private fun openChapter(chapter: String, progress: String) {
        compose.onNodeWithContentDescription("TOC").performClick()
        compose.onNodeWithText(chapter).performClick()
        compose.waitFor(progress)
    }

    /**
     * With no stored recap, Recall offers one; accepting it brings back text from the pages before
     * Chapter Two, which are Chapter One's.
     */
    @Test
    fun recallWithNoStoredRecapOffersAQuickRecapOfThePagesBefore() {
        val backend = startBackend()
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                openSharedBook(scenario)
                openChapter("Chapter Two", "25% / 0%")
                compose.onNodeWithContentDescription("Recall").performClick()
                compose.onNodeWithText("Would you like a recap of the last few pages?").assertExists()
                compose.onNodeWithText("Yes").performClick()
                compose.waitFor("Chapter One Walking on")
            }
        } finally {
            stopBackend(backend)
        }
    }

    /**
     * Volume down moves one page. One page of twelve read shows as 8% of the book, and one of
     * three as 33% of the chapter. Page up then goes back to the start.
     */
    @Test
    fun thePageKeysTurnThePages() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSharedBook(scenario)
            // onKeyDown is called on the activity directly, so no focused view has to receive the
            // key.
            scenario.onActivity { it.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)) }
            compose.waitFor("8% / 33%")
            scenario.onActivity { it.onKeyDown(KeyEvent.KEYCODE_PAGE_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_UP)) }
            compose.waitFor("0% / 0%")
        }
    }

    /**
     * Back opens the exit dialog, and Go Back returns to the library, which shows the author and
     * the 50% progress. Tapping the title reopens the book at Chapter Three.
     */
    @Test
    fun theContentsJumpToAChapterAndTheExitDialogKeepsThePlaceForTheLibraryAndTheNextOpening() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSharedBook(scenario)
            openChapter("Chapter Three", "50% / 0%")

            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText("Go Back").performClick()
            compose.waitFor("Ann Writer")
            compose.onNodeWithText("50%").assertExists()
            compose.onNodeWithText("The Long Walk", substring = true).performClick()
            compose.waitFor("50% / 0%")
            compose.onNodeWithText("Chapter Three").assertExists()
        }
    }

    @Test
    fun aSearchHitTakesTheReaderThereBackReturnsToWhereTheSearchBeganAndClosingTheSearchForgetsIt() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSharedBook(scenario)
            openChapter("Chapter Two", "25% / 0%")
            compose.onNodeWithContentDescription("Search").performClick()
            // "zebra" appears nowhere in the book.
            compose.onNode(hasSetTextAction()).performTextInput("zebra")
            compose.waitFor("No results found")
            // "Lighthouse" with a capital still finds the lower-case word in Chapter Four, so the
            // search ignores case.
            compose.onNode(hasSetTextAction()).performTextReplacement("Lighthouse")
            compose.waitFor("1 results")
            // The hit is the clickable node with that text that is not the input field.
            compose.onNode(hasText("lighthouse") and hasClickAction() and !hasSetTextAction()).performClick()
            compose.waitFor("Viewing search result")
            compose.onNodeWithText("Chapter Four").assertExists()
            // Back returns to where the search began, at Chapter Two.
            compose.onNodeWithText("Back").performClick()
            compose.waitFor("25% / 0%")
            compose.onNodeWithText("Viewing search result").assertDoesNotExist()
            // Closing the search instead forgets the hit, its results and where the search began.
            compose.onNodeWithContentDescription("Search").performClick()
            // Reopening the search still lists the hit, so Back alone keeps the query and its
            // results.
            compose.onNode(hasText("lighthouse") and hasClickAction() and !hasSetTextAction()).performClick()
            compose.waitFor("Viewing search result")
            compose.onNodeWithContentDescription("Search").performClick()
            compose.onNodeWithContentDescription("Close").performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithText("Viewing search result").fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithContentDescription("Search").performClick()
            // After Close, reopening the search no longer lists the result.
            compose.onNodeWithText("1 results").assertDoesNotExist()
        }
    }

    @Test
    fun aSelectionIsHighlightedListedJumpedToAndDeleted() {
        // binding9 is cast to HighlightRepository; observeHighlights(1) is read as the shared
        // book's highlights.
        val highlights = (context as RecallReaderApp).let { (it.generatedComponent() as AppComponent).binding9.get() as HighlightRepository }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            selectInChapterFour(scenario, "lighthouse stood", "Highlight")
            compose.onNodeWithText("Green").performClick()
            // Waits until the highlight is stored before leaving the chapter.
            compose.waitUntil(5_000) { runBlocking { highlights.observeHighlights(1).first() }.isNotEmpty() }
            openChapter("Chapter One", "0% / 0%")
            compose.onNodeWithContentDescription("Highlights").performClick()
            compose.onNodeWithText("lighthouse stood").performClick()
            // The listed highlight jumps back to its page in Chapter Four.
            compose.waitFor("75% / 0%")
            compose.onNodeWithContentDescription("Highlights").performClick()
            compose.onNodeWithContentDescription("Delete").performClick()
            compose.waitFor("Highlights (0)")
        }
        // Deleted, it stays as a tombstone.
        SQLiteDatabase.openDatabase(context.getDatabasePath("recall_reader.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT selectedText, color, deletedAt IS NOT NULL FROM highlights", null).use { row ->
                assertTrue(row.moveToFirst())
                // The database is read after the scenario has closed. The flag column comes back
                // through getString as "1" and the color is stored in capitals; a false moveToNext
                // means there is exactly one row.
                assertEquals(listOf("lighthouse stood", "GREEN", "1"), (0..2).map(row::getString))
                assertFalse(row.moveToNext())
            }
        }
    }

    @Test
    fun defineLooksTheSelectedWordUpInTheDictionary() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            selectInChapterFour(scenario, "lighthouse", "Define")
            // A word with an entry shows its definition, and closing the card removes it. A word
            // without an entry shows the not-found message instead.
            compose.waitFor("noun: A tower with a strong light that guides ships at sea.")
            // The card's close button, beside the word.
            compose.onNode(hasClickAction() and hasAnySibling(hasText("lighthouse")), useUnmergedTree = true).performClick()
            compose.onNodeWithText("noun: A tower with a strong light that guides ships at sea.").assertDoesNotExist()
            scenario.onActivity { it.longPressSelect("stood") }
            compose.onNodeWithText("Define").performClick()
            compose.waitFor("No definition found for \"stood\"")
        }
    }

    @Test
    fun explainAsksTheAiOnceSignedOutThenAsksForAnAccountWhoseSignInComesBackToIt() {
        val backend = startBackend()
        try {
            val auth = (context as RecallReaderApp).let { (it.generatedComponent() as AppComponent).binding15.get() as AuthRepository }
            // The account is created and then signed out, so the reader starts signed out.
            runBlocking { auth.signUpWithEmail("reader@example.com", "secret42"); auth.signOut() }
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                selectInChapterFour(scenario, "lighthouse stood", "Explain")
                // The first Explain while signed out is answered.
                compose.waitFor("\"lighthouse stood\" in The Long Walk by Ann Writer: A lighthouse stood by the sea.")
                scenario.onActivity { it.longPressSelect("lighthouse") }
                compose.onNodeWithText("Explain").performClick()
                compose.waitFor("Create an account to keep using AI")
                compose.onNodeWithText("Create account").performClick()
                compose.waitFor("Sign in to access your account")
                compose.onNodeWithText("Email").performTextInput("reader@example.com")
                compose.onNodeWithText("Password").performTextInput("secret42")
                compose.onNode(hasText("Sign In") and hasClickAction()).performClick()
                // The answer names the new selection, so the request made before sign-in was
                // carried through it.
                compose.waitFor("\"lighthouse\" in The Long Walk by Ann Writer: A lighthouse stood by the sea.")
            }
        } finally {
            stopBackend(backend)
        }
    }

    @Test
    fun aRecapRatedNotHelpfulSendsItsReasonToTheBackend() {
        val backend = startBackend()
        try {
            val graph = (context as RecallReaderApp).generatedComponent() as AppComponent
            runBlocking { (graph.binding15.get() as AuthRepository).signUpWithEmail("reader@example.com", "secret42") }
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                openSharedBook(scenario)
                val books = graph.binding5.get() as BookRepository
                // Set while the book is open, so it shows only after the close and reopen below.
                runBlocking { books.saveBook(books.getBook(1)!!.copy(lastRecallSummary = "You walked on.")) }
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                compose.onNodeWithText("Go Back").performClick()
                compose.onNodeWithText("The Long Walk", substring = true).performClick()
                compose.waitFor("You walked on.")
                compose.onNodeWithText("Feedback").performClick()
                compose.onNodeWithText("Not helpful").performClick()
                compose.onNodeWithText("Spoiler").performClick()
                // Polls the stub backend's ai_feedback table until the row arrives.
                compose.waitUntil(5_000) { backend.rows("ai_feedback").isNotEmpty() }
                // Four columns are read, with their surrounding quotes trimmed, into a map whose
                // toString keeps the listed key order, so one string compares them all.
                assertEquals("{response_type=recall, is_helpful=false, reason=spoiler, response=You walked on.}",
                    backend.rows("ai_feedback").single().let { row -> listOf("response_type", "is_helpful", "reason", "response").associateWith { row[it].toString().trim('"') } }.toString())
                // Once feedback is sent, its button goes away.
                compose.onNodeWithText("Feedback").assertDoesNotExist()
            }
        } finally {
            stopBackend(backend)
        }
    }

    /** Closes the book through the exit dialog and opens it again from the library, at Chapter Three. */
    private fun reopen(scenario: ActivityScenario<MainActivity>) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Go Back").performClick()
        compose.onNodeWithText("The Long Walk", substring = true).performClick()
        // 50% holds only if the book was last left at Chapter Three.
        compose.waitFor("50% / 0%")
    }

    /**
     * After the first reopen a session exists. Its text is set through sessionDao, and a stored
     * recall is set on the book. At the second reopen, offline, that session waits for its own
     * recall, so the stored one appears only when Recall is pressed.
     */
    @Test
    fun theRecallButtonShowsTheStoredRecallWhileASessionAwaitsItsOwn() {
        val graph = (context as RecallReaderApp).generatedComponent() as AppComponent
        val books = graph.binding5.get() as BookRepository
        val sessions = graph.binding10.get() as ReadingSessionRepository
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSharedBook(scenario)
            openChapter("Chapter Three", "50% / 0%")
            reopen(scenario)
            runBlocking {
                books.saveBook(books.getBook(1)!!.copy(lastRecallSummary = "You walked on."))
                // getRecentSessions(1, 1).single() takes the single most recent session of book 1
                // and throws if there is none.
                sessions.sessionDao.updateSessionText("c2", "The road went on.", sessions.getRecentSessions(1, 1).single().id)
            }
            // Offline, the closed session waits for its recall, so the book opens without the stored one.
            reopen(scenario)
            compose.onNodeWithText("You walked on.").assertDoesNotExist()
            compose.onNodeWithContentDescription("Recall").performClick()
            compose.waitFor("You walked on.")
        }
    }

    /**
     * Before the session text is set, no card appears. The text holds two paragraphs split by a
     * blank line, plus a trailing blank line. The card then says Page 2 of 2 and shows the second
     * paragraph, so the trailing break adds no page. Looks Correct dismisses the card.
     */
    @Test
    fun reopeningABookShowsTheWelcomeBackCardAtTheLastSessionsLastPage() {
        val sessions = ((context as RecallReaderApp).generatedComponent() as AppComponent).binding10.get() as ReadingSessionRepository
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSharedBook(scenario)
            openChapter("Chapter Three", "50% / 0%")
            reopen(scenario)
            compose.onNodeWithText("Welcome Back").assertDoesNotExist()
            runBlocking { sessions.sessionDao.updateSessionText("c2", "The road went on.\n\nThe sea came into view. Gulls cried.\n\n", sessions.getRecentSessions(1, 1).single().id) }
            reopen(scenario)
            compose.waitFor("Welcome Back")
            compose.onNodeWithText("Last session: Chapter Three").assertExists()
            compose.onNodeWithText("Page 2 of 2").assertExists()
            compose.onNodeWithText("The sea came into view. Gulls cried.").assertExists()
            compose.onNodeWithText("Looks Correct").performScrollTo().performClick()
            compose.onNodeWithText("Welcome Back").assertDoesNotExist()
        }
    }

    /** Opens a book in which six chapters each say something of Reyes, at its seventh, and selects the name. */
    private fun selectReyes(scenario: ActivityScenario<MainActivity>) {
        val said = listOf("Captain Reyes checked the ropes on the old ship.", "Reyes was known as the calmest sailor in the fleet.",
            "The storm tested Reyes and the crew all night.", "At dawn Reyes counted the barrels in the hold.",
            "Reyes wrote a letter home by the lamp.", "The harbour master called Reyes a stubborn fool.")
        // Each of six chapters has one Reyes sentence plus four filler sentences; a short seventh
        // chapter is where the name gets selected.
        val chapters = said.mapIndexed { i, line -> "Chapter ${i + 1}" to line + " The crew watched the harbour in silence.".repeat(4) }
        val epub = writeEpub(File(context.cacheDir, "ship.epub"), "The Ship", "Ann Writer", chapters + ("Chapter 7" to "Reyes spoke."))
        share(scenario, epub)
        // Chapter 7 starts after six of seven chapters, 6/7 being about 85.7%, which is shown as
        // 86%.
        openChapter("Chapter 7", "86% / 0%")
        scenario.onActivity { it.longPressSelect("Reyes") }
        compose.onNodeWithText("Who is this?").performClick()
    }

    @Test
    fun whoIsAsksTheAiWithWhatTheBookHasSaidOfTheName() {
        val backend = startBackend()
        // goOnline runs after the backend has started.
        goOnline()
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                selectReyes(scenario)
                // While it looks, the sheet names the stage (lookupStatus).
                compose.waitFor("Scanning what you've read so far...")
                compose.waitFor("Reyes, as far as you have read in The Ship by Ann Writer: ")
                // The answer quotes a sentence from Chapter 2, one read before the selection.
                compose.onNodeWithText("Reyes was known as the calmest sailor in the fleet.", substring = true).assertExists()
            }
        } finally {
            stopBackend(backend)
        }
    }

    @Test
    fun whoIsForASignedInReaderWithoutProGivesTheLocalProfileOnline() {
        val backend = startBackend()
        goOnline()
        try {
            val graph = (context as RecallReaderApp).generatedComponent() as AppComponent
            runBlocking { (graph.binding15.get() as AuthRepository).signUpWithEmail("reader@example.com", "secret42") }
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                selectReyes(scenario)
                // Signed in without Pro, the answer is the local profile even while online.
                compose.waitFor("Offline WhoIs (no AI)")
            }
        } finally {
            stopBackend(backend)
        }
    }

    @Test
    fun aRecallThatTheQueueCompletesForTheOpenBookIsShownAndKept() {
        val graph = (context as RecallReaderApp).generatedComponent() as AppComponent
        // lazyBinding35 is cast to RecallQueueService so its queueState can be set by hand.
        val queue = graph.lazyBinding35.get() as RecallQueueService
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSharedBook(scenario)
            // A local recall is left to the queue: the pill offers it, and it opens as the Offline Recall card.
            queue.queueState.value = RecallQueueState(QueueStatus.COMPLETE, lastCompletedBookId = 1, lastCompletedSummary = "You walked far.", lastCompletedIsLocal = true)
            // A local result appears as a pill, and its summary stays hidden until the pill is
            // tapped.
            compose.waitFor("Offline recall ready")
            compose.onNodeWithText("You walked far.").assertDoesNotExist()
            compose.onNodeWithText("Offline recall ready").performClick()
            compose.waitFor("Offline Recall")
            compose.onNodeWithText("You walked far.").assertExists()
            compose.onNodeWithContentDescription("Close").performClick()
            compose.onNodeWithText("Offline Recall").assertDoesNotExist()
            // One from the AI is shown, and the queue is then idle.
            queue.queueState.value = RecallQueueState(QueueStatus.COMPLETE, lastCompletedBookId = 1, lastCompletedSummary = "You walked on.", lastCompletedLocator = "c3")
            compose.waitFor("You walked on.")
            // Showing the AI recall returns the queue to IDLE.
            assertEquals(QueueStatus.IDLE, queue.queueState.value.status)
            compose.onNodeWithText("Feedback").assertExists()
        }
    }

    @Test
    fun whoIsOfflineGivesTheLocalProfile() {
        // Even once the free try is used: offline, no AI gate applies.
        context.getSharedPreferences("free_tier_state", 0).edit().putBoolean("anon_taste_used", true).commit()
        // No goOnline is called here, so the lookup runs offline.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            selectReyes(scenario)
            compose.waitFor("Offline WhoIs (no AI)")
            compose.onNodeWithText("Captain Reyes checked the ropes on the old ship.", substring = true).assertExists()
            // Its banner says why the answer came without the AI.
            compose.onNodeWithText("Offline: Upgrade to Pro for AI context.").assertExists()
            // Once the answer is in, the first Who is this? brings up its tutorial, shown once.
            compose.waitFor("Spoiler-safe character profiles")
            compose.onNodeWithText("Continue").performClick()
            // Continue stores tutorial_whois_seen, which skipTutorial did not set.
            assertTrue(context.getSharedPreferences("tutorial_prefs", 0).getBoolean("tutorial_whois_seen", false))
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aQuoteCardIsSavedToTheGalleryAndShared() {
        // NATIVE graphics mode draws real pixels, so the saved PNG can be decoded and sampled.
        val png = ByteArrayOutputStream()
        val resolver = shadowOf(context.contentResolver)
        // Writes to this MediaStore image URI land in png, so the saved card can be read back.
        resolver.registerOutputStream(Uri.parse("content://media/external/images/media/1"), png)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            selectInChapterFour(scenario, "lighthouse stood", "Quote")
            compose.waitFor("Quote saved")
            // The single insert carries the gallery's relative path.
            assertEquals("Pictures/RecallReader", resolver.insertStatements.single().contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
            val card = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size())
            // The card's cream background.
            assertEquals(listOf(1080, 1080, 0xFFF5F1E8.toInt()), listOf(card.width, card.height, card.getPixel(5, 5)))
            compose.onNodeWithText("Share").performClick()
            scenario.onActivity { activity ->
                val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
                assertEquals("image/png", share.type)
                // The text starts with the quoted selection, then an em dash, the author and the
                // title.
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("\"lighthouse stood\" \u2014 Ann Writer, The Long Walk"))
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tappingAnImageOfThePageShowsItFullScreenAndTwoFingersZoomIt() {
        // A 12 by 8 all-red PNG becomes the EPUB's cover. Chapter Two points at it, while Chapter
        // One points at lost.png, which the EPUB does not hold.
        val red = BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 12) for (y in 0 until 8) setRGB(x, y, 0xFF0000) }
        val png = ByteArrayOutputStream().also { ImageIO.write(red, "png", it) }.toByteArray()
        val chapters = listOf("Chapter One" to "A lost picture.<img src=\"../lost.png\"/>", "Chapter Two" to "The sea was blue.<img src=\"../cover.png\" alt=\"The sea\"/>")
        val epub = writeEpub(File(context.cacheDir, "sea.epub"), "The Sea", "Ann Writer", chapters, cover = png)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            share(scenario, epub)
            // An image that can't be loaded shows nothing, and 500 ms later the page takes image taps again.
            scenario.onActivity { it.tapImage() }
            // Moves the looper clock 500 ms on before the next input.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            scenario.onActivity { it.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)) }
            // The book has two chapters, so Chapter Two starts at 50%.
            compose.waitFor("50% / 0%")
            assertTrue(compose.onAllNodesWithContentDescription("Zoomed image").fetchSemanticsNodes().isEmpty())
            // A tap closes it, and the image can be tapped again (a repeat within 500 ms is dropped).
            repeat(2) {
                // Both the wall clock and the main looper's clock advance 500 ms before each tap.
                Thread.sleep(500)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                scenario.onActivity { it.tapImage() }
                idleUntil { compose.onAllNodesWithContentDescription("Zoomed image").fetchSemanticsNodes().isNotEmpty() }
                // Two fingers spread apart: the image grows.
                fun redPixels() = compose.onRoot().captureToImage().toPixelMap().let { map -> (0 until map.width step 4).sumOf { x -> (0 until map.height step 4).count { y -> map[x, y].red > 0.9f && map[x, y].green < 0.1f } } }
                val before = redPixels()
                // The two fingers start 40 px apart about the center and end 400 px apart.
                compose.onNodeWithContentDescription("Zoomed image").performTouchInput { pinch(center - Offset(20f, 0f), center - Offset(200f, 0f), center + Offset(20f, 0f), center + Offset(200f, 0f)) }
                // A spread of ten times must leave more than four times as many red samples.
                assertTrue(redPixels() > 4 * before)
                // A tap on the zoomed image closes it, and the second pass checks that it opens
                // again.
                compose.onNodeWithContentDescription("Zoomed image").performClick()
                idleUntil { compose.onAllNodesWithContentDescription("Zoomed image").fetchSemanticsNodes().isEmpty() }
            }
        }
    }

    @Test
    fun readerSettingsAreKeptForTheNextOpening() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openSharedBook(scenario)
            compose.onNodeWithContentDescription("Settings").performClick()
            // Each of the five buttons is pressed once.
            for (button in listOf("Dark", "Serif", "Larger text", "Wider margins", "Looser lines")) {
                compose.onNodeWithText(button).performScrollTo().performClick()
            }
            compose.waitFor("Line height 1.3")
        }
        val prefs = context.getSharedPreferences("reader_prefs", 0)
        // Read after the first scenario has closed, so the values must have been stored and not
        // only shown on screen.
        assertEquals(listOf("DARK", "serif", 110), listOf(prefs.getString("theme", null), prefs.getString("font_family", null), prefs.getInt("font_size", 0)))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("The Long Walk", substring = true).performClick()
            compose.waitFor("Chapter One")
            compose.onNodeWithContentDescription("Settings").performClick()
            compose.waitFor("Font size 110%")
            compose.onNodeWithText("Margins 1.3").assertExists()
            compose.onNodeWithText("Line height 1.3").assertExists()
        }
    }
}
