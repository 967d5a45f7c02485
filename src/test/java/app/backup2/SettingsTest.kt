/*
 * Tests the settings against the real app. Each test either launches MainActivity and drives it
 * through the compose rule, or builds view models directly from the app's graph and checks what
 * their setters keep. Some tests start the backend replacement and stop it in a finally block.
 * Others sign in with a session imported into the auth client, or set a Pro entitlement on
 * SubscriptionRepository once the store has answered. The CalibreServer test server, the update
 * checker and the analytics tracker are driven in the same way.
 */
package app.backup2

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import android.content.ClipboardManager
import app.repo.SubscriptionRepository
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.user.UserSession
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.repo.AuthRepository
import app.backup.AnalyticsTracker
import app.backup.UpdateChecker
import app.backup.UpdateInfo
import io.github.jan.supabase.SupabaseClient
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import app.di.AppComponent
import app.di.ScopedComponent
import app.di.ViewModelComponent
import app.library.LibraryViewModel
import com.renvalor.reader.MainActivity
import com.renvalor.reader.RecallReaderApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import testing.idleUntil
import testing.startBackend
import testing.stopBackend
import testing.waitFor
import testing.CalibreServer
import testing.writeEpub
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import testing.goOnline
import java.io.File
import androidx.compose.ui.test.onAllNodesWithText

/** The settings screen's sections and what they keep, the update check's dialogs, and the tracked events. */
@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<RecallReaderApp>()
    private val graph = app.generatedComponent() as AppComponent

    /**
     * Each call builds a new ViewModelComponent and takes the provider for T from its map; the !!
     * fails if T has no entry.
     */
    private inline fun <reified T> viewModel() = ViewModelComponent(graph, ScopedComponent(graph), SavedStateHandle())
        .hiltViewModelMap[T::class.java]!!.get() as T

    @Test
    fun theSettingsShowTheirSections() {
        // Signed out, with the tutorial marked seen, the settings should show the free-plan texts
        // checked below.
        app.getSharedPreferences("tutorial_prefs", 0).edit().putBoolean("tutorial_first_boot_seen", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithContentDescription("Settings").performClick()
            for (section in listOf("Subscription", "Backup & Restore", "Library", "Calibre", "About")) compose.onNodeWithText(section).assertExists()
            compose.onNodeWithText("Unlock Smart features with Recall Reader Pro.").assertExists()
            compose.onNodeWithText("Sign in to subscribe.").assertExists()
            compose.onNodeWithText("Group saga books").assertExists()
            compose.onNodeWithText("Calibre sync is available to Pro members.").assertExists()
            // Signed out, the upgrade button asks for a sign-in first.
            compose.onNodeWithText("Sign In to Upgrade").performClick()
            compose.waitFor("Forgot password?")
        }
    }

    /** The tutorial seen, and a signed-in session (its token is not the backend's). */
    private fun signedInPastTheTutorial() {
        app.getSharedPreferences("tutorial_prefs", 0).edit().putBoolean("tutorial_first_boot_seen", true).commit()
        // The session is imported with made-up tokens and autoRefresh off, so the client holds a
        // user session without asking the backend to refresh it.
        runBlocking {
            (graph.binding3.get() as SupabaseClient).auth.importSession(
                UserSession("access", "refresh", expiresIn = 3600, tokenType = "bearer", user = null), autoRefresh = false)
        }
    }

    /** The store's own answer (unpaid) comes first; then the test's Pro entitlement, and the settings open. */
    private fun openSettingsAsPro() {
        val subscriptions = graph.binding16.get() as SubscriptionRepository
        // Waiting for the store's first answer stops it from arriving later and replacing the Pro
        // entitlement set next.
        idleUntil { subscriptions.state.value != null }
        subscriptions.state.value = CustomerInfo(EntitlementInfos(mapOf("RR_Pro_Prod" to
            EntitlementInfo("RR_Pro_Prod", true, null, "pro_yearly"))), null)
        compose.onNodeWithContentDescription("Settings").performClick()
    }

    @Test
    fun aProUserTestsTheConnectionToACalibreServer() {
        signedInPastTheTutorial()
        val book = writeEpub(File(app.cacheDir, "emma.epub"), "Emma", "Jane Austen", listOf("Volume I" to "Emma Woodhouse."))
        // The server holds one book and requires the given user name and password.
        CalibreServer(listOf(book), user = "reader" to "secret42").use { calibre ->
            ActivityScenario.launch(MainActivity::class.java).use {
                openSettingsAsPro()
                // No server at the next port: it says so; the real one asks for the user (Digest) and answers its OPDS feed, whose
                // address becomes the server URL.
                compose.onNode(hasSetTextAction() and hasText("Username")).performScrollTo().performTextReplacement("reader")
                // Each triple is a server URL, a password and the message to wait for; the user
                // name typed above stays in place for all three.
                for ((url, password, answer) in listOf(Triple("http://127.0.0.1:${calibre.port + 1}", "secret42", "Connection refused."),
                        Triple(calibre.url, "wrong", "Authentication failed."), Triple("${calibre.url}/opds", "secret42", "Connected! Updated URL to ${calibre.url}"))) {
                    compose.onNode(hasSetTextAction() and hasText("Server URL")).performScrollTo().performTextReplacement(url)
                    compose.onNode(hasSetTextAction() and hasText("Password")).performScrollTo().performTextReplacement(password)
                    compose.onNodeWithText("Test").performScrollTo().performClick()
                    compose.waitFor(answer)
                }
            }
        }
    }

    @Test
    fun aProUsersSearchForCalibreSaysWhyItFoundNothingThenFindsTheServerOnThisMachine() {
        signedInPastTheTutorial()
        ActivityScenario.launch(MainActivity::class.java).use {
            openSettingsAsPro()
            compose.onNodeWithText("Pro Member").assertExists()
            compose.onNodeWithContentDescription("Find on network").performScrollTo().performClick()
            // With no server reachable, the search ends with this message and offers a report to
            // copy.
            compose.waitFor("No Calibre servers found.")
            compose.onNodeWithText("Copy diagnostics report").performScrollTo().performClick()
            // The report is read back from the clipboard's first item.
            val report = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
            // The report must name the loopback address, the subnet that was scanned, and a
            // ConnectException as the last HTTP failure.
            assertTrue(report, report.contains("wifiIpv4=127.0.0.1") && report.contains("lanSubnetScanned=127.0.0") &&
                report.contains("lastHttpException=ConnectException"))
            // A server on one of the ports that the scan tries is found, set and tested.
            val port = listOf(8080, 8081, 9090).first { runCatching { java.net.ServerSocket(it).close() }.isSuccess }
            CalibreServer(listOf(writeEpub(File(app.cacheDir, "emma.epub"), "Emma", "Jane Austen", listOf("Volume I" to "Emma."))), port).use {
                // (Through its action: the copy's snackbar may lie over the button.)
                compose.onNodeWithContentDescription("Find on network").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
                // calibre-server announces itself over mDNS too, which may answer before the scan.
                compose.waitFor("Found 1 server(s) via")
                compose.waitFor("Connected!")
                // The found server's address is saved in recall_prefs under calibre_base_url and
                // ends with the chosen port.
                assertTrue(app.getSharedPreferences("recall_prefs", 0).getString("calibre_base_url", null)!!.endsWith(":$port"))
            }
        }
    }

    @Test
    fun aProUserBacksUpFromTheSettingsRestoresForTheNextStartAndDeletesTheBackup() {
        app.getSharedPreferences("tutorial_prefs", 0).edit().putBoolean("tutorial_first_boot_seen", true).commit()
        // This test starts its own backend and stops it in finally, even when an assertion fails.
        val backend = startBackend()
        try {
            runBlocking { (graph.binding15.get() as AuthRepository).signUpWithEmail("reader@example.com", "secret42") }
            goOnline()
            ActivityScenario.launch(MainActivity::class.java).use {
                openSettingsAsPro()
                compose.onNodeWithText("Back up now").performScrollTo().performClick()
                // The Last backup line appears once the backup has finished; the manifest then
                // holds one row.
                compose.waitFor("Last backup: ")
                assertEquals(1, backend.rows("backup_manifest").size)
                compose.onNodeWithText("Restore").performScrollTo().performClick()
                // The restore list shows a backup row that contains the text robolectric.
                compose.waitFor("robolectric")
                // The settings' Restore, the row's, then the confirmation's.
                compose.onAllNodesWithText("Restore")[1].performClick()
                compose.onNodeWithText("Restore backup?").assertExists()
                compose.onAllNodesWithText("Restore")[2].performClick()
                compose.waitFor("Restart Required")
                // Confirming stages the restore: a marker file under pending_restore waits for the
                // next start.
                assertTrue(File(app.filesDir, "pending_restore/.restore_pending").exists())
                compose.onNodeWithText("OK").performClick()
                // The list is opened again, and this time the row is selected for deletion.
                compose.onNodeWithText("Restore").performScrollTo().performClick()
                compose.waitFor("robolectric")
                compose.onNodeWithText("robolectric").performClick()
                compose.onNodeWithText("Delete").performClick()
                compose.waitFor("No backups found. Create a backup first.")
                // Deleting also removes the backend's manifest row.
                assertTrue(backend.rows("backup_manifest").isEmpty())
            }
        } finally {
            stopBackend(backend)
        }
    }

    @Test
    fun theLibraryFollowsGroupBySeriesAndTheRecallPillDurationIsKeptInItsRange() {
        // The library and settings view models are separate, so the library's state has to follow
        // a setting changed through the other one.
        val library = viewModel<LibraryViewModel>()
        val settings = viewModel<RecallViewModel>()
        settings.updateGroupBySeries(false)
        assertFalse(library.getGroupBySeriesState.value)
        settings.updateGroupBySeries(true)
        assertTrue(library.getGroupBySeriesState.value)

        // The handler is called with 12.7, which is above the range, and the pill duration read
        // back through a new view model is 10.
        BackupSettingsHandler(settings, 4)(12.7f)
        assertEquals(10, viewModel<RecallViewModel>().pillDuration.value)
    }

    @Test
    fun turningTheGlobalLayoutToggleOffClearsApplyLayoutGlobally() {
        val readerPrefs = app.getSharedPreferences("reader_prefs", 0)
        readerPrefs.edit().putBoolean("apply_layout_globally", true).commit()
        val settings = viewModel<RecallViewModel>()
        // Turning the toggle on keeps the flag set; turning it off also clears
        // apply_layout_globally in reader_prefs.
        settings.updateGlobalLayoutEncouragingVisuals(true)
        assertTrue(readerPrefs.getBoolean("apply_layout_globally", false))
        settings.updateGlobalLayoutEncouragingVisuals(false)
        assertFalse(readerPrefs.getBoolean("apply_layout_globally", true))
        assertFalse(settings.globalLayoutToggle.value)
    }

    @Test
    fun withoutProTheMegaBulkThresholdStaysAtThree() {
        val settings = viewModel<RecallViewModel>()
        // Without Pro, raising the threshold to 10 is refused: it stays at 3 and serverInfo
        // reports import_limit.
        settings.updateMegabulkThreshold(10)
        assertEquals(3, settings.megaBulkThreshold.value)
        assertEquals("import_limit", settings.serverInfo.value)
    }

    @Test
    fun theUpdateButtonOpensTheStorePage() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { it.readerReady.value = true; it.state.value = UpdateInfo("Version 26 is out.") }
            compose.onNodeWithText("Update").performClick()
            scenario.onActivity {
                // The started activity's data must be the store's details page for this app's
                // package.
                assertEquals("https://play.google.com/store/apps/details?id=${it.packageName}", shadowOf(it).nextStartedActivity.dataString)
            }
        }
    }

    @Test
    fun aWhatsNewEntryShowsUntilItIsClosedAndATrackedEventIsKeptOnlyForASignedInUser() {
        val backend = startBackend()
        try {
            // An app_config row with a what's-new entry, id w1, for the checker to find.
            backend.insert("app_config", Json.parseToJsonElement(
                """{"min_version_code": 25, "update_message": null, "whats_new_id": "w1", "whats_new_title": "New in 26", "whats_new_body": "Sagas sort by series."}""",
            ).jsonObject)
            val checker = UpdateChecker(app, graph.binding3.get() as SupabaseClient)
            val entry = runBlocking { checker.checkWhatsNew() }!!
            // Marking the entry as seen must persist, since the next check is made by a new
            // checker.
            checker.markWhatsNewSeen(entry)
            // A relaunch builds the checker anew; the entry stays closed.
            assertNull(runBlocking { UpdateChecker(app, graph.binding3.get() as SupabaseClient).checkWhatsNew() })

            val tracker = graph.binding17.get() as AnalyticsTracker
            // The session started while signed out is not kept; the one started after sign-up is.
            tracker.startSession("7")
            val auth = graph.binding15.get() as AuthRepository
            runBlocking { auth.signUpWithEmail("reader@example.com", "secret42") }
            tracker.startSession("8")
            // Waits for the first event row, then sleeps 200 ms so that a late row for book 7
            // would still arrive before the check.
            idleUntil { backend.rows("reading_events").isNotEmpty() }
            Thread.sleep(200)
            assertEquals(listOf("8"), backend.rows("reading_events").map { it["book_id"]!!.jsonPrimitive.content })
            // Leaves the app signed out again.
            runBlocking { auth.signOut() }
        } finally {
            stopBackend(backend)
        }
    }
}
