/*
 * Draws one of two session screens from a single class: a control sheet for manual or automatic
 * tracking, or a paged slide walkthrough with header, page indicator, card area and step
 * navigation. Each public constructor fixes the kind code and packs its typed arguments into
 * untyped fields, which the matching composable casts back. The caller invokes the instance like a
 * function, passing a column scope for the sheet or scaffold padding for the slides. The slide
 * page counter is a mutable int state supplied by the caller, which this code reads and changes.
 */
package app.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.library.OnboardingHeader
import app.library.PageIndicator
import app.library.StepNavigation
import ui.tutorial.SlideData
import ui.tutorial.SlideFadeBox

/**
 * The private constructor stores everything loosely typed so both variants share one shape. Only
 * the two secondary constructors below create instances, which keeps kind and field types matching
 * the casts in the composables.
 */
internal class SessionSheetContent private constructor(
    private val kind: Int,
    private val recording: Boolean = false,
    private val content: Any? = null,
    private val payload: Any? = null,
    private val onStop: () -> Unit = {},
    private val extra: Any? = null,
) {

    // Control variant: content is the mode string and payload the recording start time in
    // milliseconds or null. onStop is the stop action and extra the start action.
    constructor(
        content: String,
        recording: Boolean,
        payload: Long?,
        onStop: () -> Unit,
        extra: () -> Unit,
    ) : this(kind = CONTROL, recording = recording, content = content, payload = payload, onStop = onStop, extra = extra)

    // Slides variant: content carries the header data and cards, and payload is the list whose
    // size sets the page count. onStop runs after the last slide, and extra is the current page
    // state.
    constructor(
        recording: Boolean,
        content: SlideData,
        payload: List<*>,
        onStop: () -> Unit,
        extra: MutableIntState,
    ) : this(kind = SLIDES, recording = recording, content = content, payload = payload, onStop = onStop, extra = extra)



    // The sheet variant receives a column scope, the slides variant the scaffold padding.
    @Composable
    operator fun invoke(scope: Any) {
        // Any kind other than CONTROL is treated as slides, so the scope must then be
        // PaddingValues or the cast fails.
        when (kind) {
            CONTROL -> SessionControl()
            else -> SessionSlides(scope as PaddingValues)
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun SessionControl() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Session Control",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
            )
            Spacer(Modifier.height(8.dp))

            // The cast holds because only the control constructor sets CONTROL and it takes a
            // String. Any value other than "manual" shows the automatic layout.
            val mode = content as String
            Text(
                text = if (mode == "manual") "Manual Mode" else "Automatic Mode",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(24.dp))

            // Only manual mode shows the recording indicator, the timer and the start/stop button.
            if (mode == "manual") {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The status dot uses the primary color while recording and the outline color
                    // otherwise.
                    Box(
                        modifier = Modifier.size(12.dp).background(
                            color = if (recording) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                            shape = CircleShape,
                        ),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = if (recording) "Recording" else "Not Recording",
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }

                if (recording) {
                    // Elapsed time is computed from the clock at each composition, e.g. 125000 ms
                    // gives 2 minutes and 5 seconds. A null start time hides the line.
                    val startTime = payload as Long?
                    if (startTime != null) {
                        Spacer(Modifier.height(8.dp))
                        val duration = System.currentTimeMillis() - startTime
                        val minutes = (duration / 60000).toInt()
                        val seconds = ((duration % 60000) / 1000).toInt()
                        Text(
                            text = "Duration: ${minutes}m ${seconds}s",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }

                Spacer(Modifier.height(24.dp))
                Button(
                    onClick = if (recording) onStop else extra as () -> Unit,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (recording) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    ),
                ) {
                    Text(
                        text = if (recording) "Stop" else "Start",
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
                Spacer(Modifier.height(12.dp))

                Text(
                    text = if (recording)
                        "Ending the session will generate a recall summary."
                    else
                        "Start a session to begin tracking your reading.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // Automatic mode has no button, only an icon and explanatory text.
                Icon(
                    imageVector = app.ui.sessionIcon(),
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "Sessions are tracked automatically",
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Your reading is being tracked. A recall will be generated when you close the book.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun SessionSlides(padding: PaddingValues) {
        // In the slides variant, recording selects a compact layout with tighter padding and
        // spacing.
        val inSession = recording
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = if (inSession) 14.dp else 16.dp)
                .padding(vertical = if (inSession) 12.dp else 16.dp),
        ) {
            OnboardingHeader(data = content as SlideData, compact = inSession)
            Spacer(Modifier.height(if (inSession) 10.dp else 12.dp))

            // Only the list's size is used, both for the indicator and for the navigation bounds.
            val slides = payload as List<String>
            val currentPage = extra as MutableIntState
            PageIndicator(
                pageCount = slides.size,
                currentPage = currentPage.intValue,
                compact = inSession,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
            Spacer(Modifier.height(if (inSession) 10.dp else 12.dp))

            // Card spacing is larger in session mode, unlike the surrounding padding, and is
            // passed on as a raw dp number.
            val cardSpacing = if (inSession) 8.dp else 6.dp
            BoxWithConstraints(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                content = SlideFadeBox(visible = inSession, scope = currentPage, cards = (content as SlideData).cards, offset = cardSpacing.value),
            )

            Spacer(Modifier.height(if (inSession) 10.dp else 12.dp))

            // The content lambda decrements the shared page index. onProceed advances it until the
            // last index and then calls onStop instead, e.g. with three slides, pages 0 and 1
            // advance and page 2 finishes.
            StepNavigation(
                currentPage = currentPage.intValue,
                totalPages = slides.size,
                compact = inSession,
                content = { currentPage.intValue-- },
                onProceed = {
                    if (currentPage.intValue < slides.size - 1) currentPage.intValue++ else onStop()
                },
            )

            Spacer(Modifier.height(8.dp))
        }
    }

    private companion object {
        const val CONTROL = 0
        const val SLIDES = 1
    }
}
