/*
 * Checks that taps near the edges of ReaderContent's TapDetectLayout move the reading position. A
 * two-chapter EPUB is written, opened with PublicationOpener and shown through setContent, and
 * every Locator the content reports is appended to reported. Taps go as raw MotionEvents to the
 * single layout found in the window, and idleUntil waits for the last reported position after each
 * tap.
 */
package app.reader

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.widget.ReaderNavigation
import com.renvalor.reader.MainActivity
import java.io.File
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser
import testing.findViews
import testing.idleUntil
import testing.writeEpub

/** The reader's page view (ReaderSupport's ReaderContent) on the Readium replacement: taps on its edges turn pages. */
@RunWith(AndroidJUnit4::class)
class PageViewTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A down and an up at the same point, 50 ms apart and at y = 100, so the layout sees a short
     * tap.
     */
    private fun tap(layout: View, x: Float) {
        val time = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 100f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 100f, 0))
    }

    @Test
    fun aTapOnTheRightEdgeTurnsThePageAndOnTheLeftEdgeTurnsItBack() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var layout: TapDetectLayout
            val reported = mutableListOf<Locator>()
            scenario.onActivity { activity ->
                val file = writeEpub(File(activity.filesDir, "long.epub"), "Long", "Anon",
                    listOf("One" to "word ".repeat(400), "Two" to "text ".repeat(100)))
                // open is suspending, so runBlocking waits for it; either getOrNull()!! throws if
                // the file cannot be retrieved or parsed.
                val publication = runBlocking {
                    val assets = AssetRetriever(activity.contentResolver, DefaultHttpClient())
                    PublicationOpener(DefaultPublicationParser(activity, DefaultHttpClient(), assets, null))
                        .open(assets.retrieve(file).getOrNull()!!, allowUserInteraction = false).getOrNull()!!
                }
                // Only the Locator callback is used; each reported position is kept in the order
                // it arrives.
                activity.setContent {
                    ReaderContent(publication, null, EpubPreferences(), ReaderNavigation(), emptyFlow(), emptyList(), null,
                        false, true, true, false, { reported.add(it) }, { _, _ -> }, {}, null, Modifier)
                }
            }
            compose.waitForIdle()
            // Waits for the first position, which arrives only once the content has laid out.
            idleUntil { reported.isNotEmpty() }
            // single() throws unless exactly one TapDetectLayout is in the view tree.
            scenario.onActivity { layout = it.window.decorView.findViews(TapDetectLayout::class.java).single() }
            assertEquals(1, reported.last().locations.position)

            // 0.9 of the width lies on the right edge. Positions go 1, 2, 3, and position 3 is
            // already in chapter Two, so chapter One's 400 words span positions 1 and 2.
            tap(layout, layout.width * 0.9f)
            idleUntil { reported.last().locations.position == 2 }
            tap(layout, layout.width * 0.9f)
            idleUntil { reported.last().locations.position == 3 }
            assertEquals("Two", reported.last().title)
            // 0.1 of the width lies on the left edge and steps back to position 2.
            tap(layout, layout.width * 0.1f)
            idleUntil { reported.last().locations.position == 2 }
        }
    }
}
