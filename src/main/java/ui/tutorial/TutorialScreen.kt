/*
 * Shows the first-boot tutorial from a fixed list of three slides, each made of an icon, a title,
 * a text and its cards on the tutorial grid. A remembered page index picks the slide. The header,
 * the card area and StepNavigation all read that index, and the card area also receives the state
 * object itself so it can follow page changes. Next moves the index forward until the last slide,
 * where it calls onComplete instead. Skip calls onSkip from any slide.
 */
package ui.tutorial

import app.library.OnboardingHeader
import app.library.StepNavigation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Bookmarks
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material.icons.filled.Highlight
import androidx.compose.material.icons.filled.LibraryBooks
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Card ranges are inclusive grid cells, which CardSlideContent turns into exclusive ends. A
 * full-width card spans columns 0..5, and two cards side by side split that width as 0..2 and
 * 3..5.
 */
private val slides = listOf(
    SlideData(
        Icons.Filled.LibraryBooks, "Your library",
        "Bring your EPUB books in and find them again in one place.",
        listOf(
            CardData(Icons.Filled.FileUpload, "Import", "From a file, a folder or a share", CardVariant.HIGHLIGHT, 0..5, 0..3),
            CardData(Icons.Filled.Bookmarks, "Sagas", "Books of one series stay together", CardVariant.PLAIN, 0..5, 4..7),
        ),
    ),
    SlideData(
        Icons.Filled.AutoStories, "Reading",
        "Turn pages by tapping or with the page and volume keys.",
        listOf(
            CardData(Icons.Filled.TouchApp, "Page turns", "Tap the edges or press a key", CardVariant.HIGHLIGHT, 0..5, 0..3),
            CardData(Icons.Filled.Highlight, "Highlights", "Keep the passages that matter", CardVariant.PLAIN, 0..2, 4..7),
            CardData(Icons.Filled.Search, "Search", "Find any word in the book", CardVariant.PLAIN, 3..5, 4..7),
        ),
    ),
    SlideData(
        Icons.Filled.Psychology, "Recall",
        "Come back to a book and pick up where the story left you.",
        listOf(
            CardData(Icons.Filled.Psychology, "Recaps", "A short summary of your last session", CardVariant.HIGHLIGHT, 0..5, 0..3),
        ),
    ),
)

/**
 * The first-boot tutorial: one slide at a time, Back and Next between them. Skip leaves at once;
 * the last slide's button completes it. On e-ink ([reduceMotion]) slides switch without fading.
 */
@Composable
fun TutorialScreen(reduceMotion: Boolean, onComplete: () -> Unit, onSkip: () -> Unit) {
    // Kept with plain remember rather than saveable state, so the page returns to the first slide
    // if the composition is recreated.
    val page = remember { mutableIntStateOf(0) }
    val slide = slides[page.intValue]
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onSkip) { Text("Skip") }
            }
            OnboardingHeader(slide, compact = false)
            BoxWithConstraints(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                content = SlideFadeBox(reduceMotion, page, slide.cards, 0f),
            )
            // Passes the current index and slides.size as the count; the Back lambda lowers the
            // index, and the trailing lambda is the forward action.
            StepNavigation(page.intValue, slides.size, false, { page.intValue-- }) {
                // On the last slide (index 2 here) the button completes instead of advancing, so
                // going forward never takes the index past slides.lastIndex.
                if (page.intValue == slides.lastIndex) onComplete() else page.intValue++
            }
        }
    }
}
