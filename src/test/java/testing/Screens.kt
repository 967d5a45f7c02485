package testing

import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.fragment.app.FragmentActivity
import org.readium.r2.navigator.epub.EpubNavigatorFragment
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

/**
 * Selects [text] on the page as a long press does: the navigator (the stand-in page view) selects
 * it, and the finger lifts after the long-press time, over the page.
 */
fun FragmentActivity.longPressSelect(text: String) {
    val navigator = supportFragmentManager.fragments.filterIsInstance<EpubNavigatorFragment>().single()
    check(navigator.select(text)) { "\"$text\" is not on the page" }
    val view = window.decorView
    val time = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f, 0))
    val longPress = ViewConfiguration.getLongPressTimeout().toLong()
    Thread.sleep(longPress)
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + longPress, MotionEvent.ACTION_UP, view.width / 2f, view.height / 2f, 0))
    // The app looks for the selection a moment after the finger lifts.
    repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** Taps the first image of the page, as the page's script reports a tap on an image (the navigator stand-in calls the zoom bridge). */
fun FragmentActivity.tapImage() {
    val navigator = supportFragmentManager.fragments.filterIsInstance<EpubNavigatorFragment>().single()
    check(navigator.tapImage()) { "no image on the page, or no zoom bridge" }
}
