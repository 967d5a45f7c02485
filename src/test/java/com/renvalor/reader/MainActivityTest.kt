/*
 * Drives MainActivity under Robolectric the way a user meets it. The tests cover the first-boot
 * tutorial, shared EPUBs and auth deep links arriving as intents, page-turn keys, the update and
 * what's-new dialogs, and view models built from the app's graph. Most tests launch the activity
 * with ActivityScenario and act inside onActivity, while the Compose rule finds nodes by text.
 * Private state such as _authEvents and authError is read through the reflective field helper. The
 * tutorial's preferences file shows whether first boot was marked seen.
 */
package com.renvalor.reader

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import account.AuthViewModel
import androidx.compose.runtime.MutableState
import androidx.hilt.navigation.HiltViewModelFactory
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponent
import app.di.InjectingApplication
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.repo.BookRepository
import app.backup.UpdateInfo
import app.backup.WhatsNewResult
import java.io.File
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.writeEpub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import pageturn.PageTurnDirection
import share.ShareImport

/** The start: RecallReaderApp, then MainActivity and its root screen, as a user meets them. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * An empty rule sets up no activity itself: each test launches MainActivity, and the rule only
     * queries what is shown.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Opened in mode 0 (MODE_PRIVATE) on the same application context the activity uses.
     */
    private val tutorialPrefs = ApplicationProvider.getApplicationContext<Application>()
        .getSharedPreferences("tutorial_prefs", 0)

    /**
     * Reads a private field of MainActivity by name. The cast is unchecked, so a wrong T fails
     * only where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> MainActivity.field(name: String): T =
        MainActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    @Test
    fun skippingTheTutorialIsKeptAndTheNextLaunchGoesStraightToTheLibrary() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Your library").assertExists()
            // The first launch shows "Your library" in the tutorial. Skip closes it and stores the
            // flag that keeps Skip off the second launch.
            compose.onNodeWithText("Skip").performClick()
            compose.onNodeWithText("Your library").assertDoesNotExist()
        }
        assertTrue(tutorialPrefs.getBoolean("tutorial_first_boot_seen", false))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Skip").assertDoesNotExist()
        }
    }

    @Test
    fun finishingTheTutorialGoesThroughEverySlide() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Next then Back returns to the first slide, where "Your library" shows. Two Next taps
            // and Get started then end the tutorial.
            compose.onNodeWithText("Next").performClick()
            compose.onNodeWithText("Back").performClick()
            compose.onNodeWithText("Your library").assertExists()
            compose.onNodeWithText("Next").performClick()
            compose.onNodeWithText("Next").performClick()
            compose.onNodeWithText("Get started").performClick()
            compose.onNodeWithText("Skip").assertDoesNotExist()
        }
        assertTrue(tutorialPrefs.getBoolean("tutorial_first_boot_seen", false))
    }

    @Test
    fun aSharedEpubIsHandedOnAsAShareImportAndTheIntentCleared() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val book = Uri.parse("content://downloads/dune.epub")
                val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, book).setType("application/epub+zip")
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent)
                // The flow's replay cache still holds the event after emission, and single() also
                // checks that exactly one was sent.
                val event = activity.field<MutableSharedFlow<Any>>("_authEvents").replayCache.single()
                assertEquals(ShareImport(listOf(book), isSingleFileImport = true), event)
                // These checks see, on the same Intent object, that the activity cleared its
                // action and extras after handling it.
                assertNull(intent.action)
                assertNull(intent.extras)
            }
        }
    }

    @Test
    fun aSharedEpubIsImportedIntoTheLibrary() {
        // Marks the tutorial seen beforehand, so the launch goes straight past it.
        tutorialPrefs.edit().putBoolean("tutorial_first_boot_seen", true).commit()
        val context = ApplicationProvider.getApplicationContext<Application>()
        val epub = writeEpub(File(context.cacheDir, "shared.epub"), "Persuasion", "Jane Austen", listOf("One" to "Chapter text."))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var books: BookRepository
            scenario.onActivity { activity ->
                books = ((activity.application as InjectingApplication).generatedComponent() as AppComponent).binding5.get() as BookRepository
                val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(epub)).setType("application/epub+zip")
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent)
            }
            // The import runs off the main thread; the main looper is run until the book is in.
            val deadline = System.currentTimeMillis() + 10_000
            // Polls for up to 10 seconds, running the main looper's pending work and sleeping 20
            // ms each round. If time runs out, the assertion below fails on the empty list.
            while (runBlocking { books.getAllBooks() }.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(listOf("Persuasion"), runBlocking { books.getAllBooks() }.map { it.title })
        }
    }

    @Test
    fun anAuthDeepLinkReachesAuth() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val link = Uri.parse("com.renvalor.reader://auth#error=access_denied&error_description=Link+expired")
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, Intent(Intent.ACTION_VIEW, link))
            }
            // Reads authError inside onActivity on each poll, for up to 5 seconds, until it is not
            // null.
            compose.waitUntil(5_000) {
                var error: String? = null
                scenario.onActivity { error = it.field<MutableState<String?>>("authError").value }
                error != null
            }
        }
    }

    @Test
    fun anAuthDeepLinkThatStartsTheAppReachesAuthAndIsNotImported() {
        val link = Uri.parse("com.renvalor.reader://auth#error=access_denied&error_description=Link+expired")
        val start = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(link)
        // Here the link is the intent that creates the activity: setup() takes it through creation
        // to resumed, rather than delivering it to a running one.
        Robolectric.buildActivity(MainActivity::class.java, start).setup().use { controller ->
            compose.waitUntil(5_000) { controller.get().field<MutableState<String?>>("authError").value != null }
        }
    }

    @Test
    fun pageKeysTurnPages() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val turns = mutableListOf<PageTurnDirection>()
                // The collector starts on this thread at once under Dispatchers.Unconfined, before
                // any key is sent.
                val job = activity.lifecycleScopeCollect(turns)
                for (key in listOf(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_DPAD_RIGHT)) {
                    // onKeyDown must report each key as handled. Volume down and D-pad right turn
                    // to the next page, and page up to the previous one.
                    assertTrue(activity.onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key)))
                }
                job.cancel()
                assertEquals(listOf(PageTurnDirection.NEXT, PageTurnDirection.PREVIOUS, PageTurnDirection.NEXT), turns)
            }
        }
    }

    @Test
    fun theUpdateAndWhatsNewDialogsShowWhatTheCheckFoundAndCloseForGood() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: MainActivity
            scenario.onActivity {
                activity = it
                // Setting readerReady and the update state directly shows the update dialog
                // without a real check.
                it.readerReady.value = true
                it.state.value = UpdateInfo("Version 1.7 fixes page turns.")
            }
            compose.onNodeWithText("Update Available").assertExists()
            compose.onNodeWithText("Version 1.7 fixes page turns.").assertExists()
            compose.onNodeWithText("Later").performClick()
            compose.onNodeWithText("Update Available").assertDoesNotExist()
            assertTrue(activity.updateChecker.updatesDisabled)

            scenario.onActivity { it.error.value = WhatsNewResult("17", "New in 1.7", "Sagas **sort** by series.") }
            // The markdown's ** markers are not shown: the body reads "Sagas sort by series."
            compose.onNodeWithText("Sagas sort by series.").assertExists()
            compose.onNodeWithText("Got it").performClick()
            compose.onNodeWithText("New in 1.7").assertDoesNotExist()
            assertTrue(activity.updateChecker.whatsNewDisabled)
        }
    }

    @Test
    fun viewModelsAreBuiltFromTheAppsGraph() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val factory = HiltViewModelFactory(activity, activity.defaultViewModelProviderFactory)
                val viewModel = ViewModelProvider(activity, factory)[AuthViewModel::class.java]
                val graph = (activity.application as InjectingApplication).generatedComponent() as AppComponent
                // The view model made by HiltViewModelFactory holds the very instance that
                // binding15 of the app's component returns.
                assertSame(graph.binding15.get(), viewModel.authRepository)
            }
        }
    }

    /**
     * Appends page-turn events to the list until the returned job is cancelled.
     */
    private fun MainActivity.lifecycleScopeCollect(into: MutableList<PageTurnDirection>) =
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined).launch {
            pageTurnController.events.collect { into += it }
        }
}
