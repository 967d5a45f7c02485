package testing

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, where the database's and the backend's answers arrive, until the text shows. */
fun ComposeTestRule.waitFor(text: String) {
    val deadline = System.currentTimeMillis() + 10_000
    while (onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    onNodeWithText(text, substring = true).assertExists()
}
