/*
 * Drives the account screen of the real MainActivity through Compose tests under Robolectric. Each
 * test instance gets a fresh backend replacement, which is stopped after the test. Helpers open
 * the account page from an empty library, type into fields found by their label, step the paused
 * clock, and create a signed-out account through the app's AuthRepository. The tests cover
 * sign-up, then sign-out and sign-in with one refused and one wrong attempt, then a reset mail
 * whose link signs the user in, and finally the founders badge.
 */
package account

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import backend.BackendServer
import app.di.AppComponent
import app.repo.AuthRepository
import com.renvalor.reader.MainActivity
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import com.renvalor.reader.RecallReaderApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import testing.waitFor
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.startBackend
import testing.stopBackend

/** The account screen (Settings, then Account) against the backend replacement. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h843dp")
class AccountScreenTest {
    /**
     * The rule is empty: ActivityScenario launches the activity, and the rule only finds and
     * drives its composition.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val backend: BackendServer = startBackend()

    /**
     * Marks the tutorial as seen before any activity starts, so the app opens on the library
     * instead of the tutorial.
     */
    init {
        ApplicationProvider.getApplicationContext<RecallReaderApp>().getSharedPreferences("tutorial_prefs", 0)
            .edit().putBoolean("tutorial_first_boot_seen", true).commit()
    }

    @After
    fun stopBackend() = stopBackend(backend)

    private fun waitFor(text: String) = compose.waitFor(text)

    private fun openAccount() {
        // The empty-library text shows that the start screen has finished loading before Settings
        // is clicked.
        waitFor("Your library is empty")
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Account").performClick()
        waitFor("Sign in to access your account")
    }

    /**
     * Ten steps of 50 ms move the paused clock 500 ms, and the main looper is idled after each
     * step so posted work runs between frames.
     */
    private fun advanceClock() = repeat(10) {
        compose.mainClock.advanceTimeBy(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An account on the backend, signed out again, made through the app's AuthRepository. */
    private fun createAccount(email: String) = runBlocking {
        val auth = (ApplicationProvider.getApplicationContext<RecallReaderApp>().generatedComponent() as AppComponent).binding15.get() as AuthRepository
        auth.signUpWithEmail(email, "secret42")
        // Signing out keeps the account on the backend while the app starts signed out, so the
        // test has to sign in itself.
        auth.signOut()
    }

    /**
     * Matches an editable field whose text contains the label, so the label must show in the
     * field's semantics; the text is replaced rather than appended, so the same field can be
     * retyped.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(text)

    @Test
    fun signUpSignOutAndSignInAgain() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openAccount()
            // This first click switches the form to sign-up; the second click below submits it.
            compose.onNodeWithText("Sign Up").performClick()
            type("Email", "reader@example.com")
            type("Password", "secret42")
            compose.onNodeWithText("Sign Up").performClick()
            waitFor("Account Created!")
            compose.onNodeWithText("OK").performClick()
            compose.onNodeWithText("reader@example.com").assertExists()

            compose.onNodeWithText("Sign Out").performClick()
            waitFor("Sign in to access your account")
            // An empty email is refused: the button stays off.
            type("Password", "secret42")
            compose.onNodeWithText("Sign In").assertIsNotEnabled()
            type("Email", "reader@example.com")
            type("Password", "wrong-password")
            compose.onNodeWithText("Sign In").performClick()
            waitFor("Invalid email or password")
            type("Password", "secret42")
            compose.onNodeWithText("Sign In").performClick()
            waitFor("Sign Out")
            compose.onNodeWithText("reader@example.com").assertExists()
            compose.onNodeWithText("Free Plan", useUnmergedTree = true).assertExists()
            compose.onNodeWithText("Restore Purchases").performClick()
            waitFor("No active subscription found")
            // The paywall opens from the account and shows the unpaid plan.
            compose.onNodeWithText("OK").performClick()
            compose.onNodeWithText("Upgrade to Pro").performClick()
            waitFor("Recall Reader Pro")
            compose.onNodeWithText("Free Plan", useUnmergedTree = true).assertExists()
        }
    }

    @Test
    fun resetPasswordMailsALinkThatSignsTheUserIn() {
        createAccount("reader@example.com")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openAccount()
            // The dialog's text field keeps an animation running: the clock is moved by hand meanwhile.
            compose.mainClock.autoAdvance = false
            compose.onNodeWithText("Forgot password?").performClick()
            // Under load the dialog may take a few more frames to come up.
            var frames = 0
            // Waits for a third editable field for at most 20 rounds of advanceClock, which is 10
            // s of clock time; frames++ < 20 lets a round run while frames goes from 0 to 19.
            while (compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size < 3 && frames++ < 20) advanceClock()
            // Index 2 is the field the loop waited for, after the two fields already on the page.
            compose.onAllNodes(hasSetTextAction())[2].performTextInput("reader@example.com")
            compose.onNodeWithText("OK").performClick()
            advanceClock()
            compose.mainClock.autoAdvance = true
            waitFor("Password reset email sent")
            compose.onNodeWithText("OK").performClick()

            // Exactly one mail is expected, and single throws otherwise; the mail is split into
            // recipient, mail type and link.
            val (to, type, link) = backend.mails().single()
            assertEquals("reader@example.com" to "recovery", to to type)
            scenario.onActivity {
                // The link reaches the running activity as a new VIEW intent, as it would when
                // opened from a mail app.
                InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
            waitFor("Sign Out")
            compose.onNodeWithText("reader@example.com").assertExists()
        }
    }

    @Test
    fun aFounderSeesTheFoundersBadge() {
        createAccount("founder@example.com")
        // A founders row holding the account's user id is put on the backend, and the badge should
        // follow from it.
        backend.insert("founders", buildJsonObject { put("user_id", backend.userId("founder@example.com")) })
        ActivityScenario.launch(MainActivity::class.java).use {
            openAccount()
            type("Email", "founder@example.com")
            type("Password", "secret42")
            compose.onNodeWithText("Sign In").performClick()
            waitFor("Founders Edition")
        }
    }
}
