package testing

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText

/** Runs the main looper, where the database's and the backend's answers arrive, until the text shows. */
fun ComposeTestRule.waitFor(text: String) {
    runLooperUntil { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText(text, substring = true).assertExists()
}

/** The views of type in this view's tree, itself included (not looking inside a match). */
fun <T> View.findViews(type: Class<T>): List<T> = if (type.isInstance(this)) listOf(type.cast(this)!!)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).findViews(type) } }.orEmpty()
