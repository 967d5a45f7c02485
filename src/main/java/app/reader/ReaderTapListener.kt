package app.reader

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.launch
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent

/**
 * Turns taps near the left or right edge into page turns, with a double tap required in scroll
 * mode.
 */
class ReaderTapListener(
    @JvmField val navigator: EpubNavigatorFragment,
    private val scope: LifecycleCoroutineScope,
    private val viewportWidth: () -> Int, // Accessor for current screen width in px
    private val isTapEnabled: () -> Boolean, // Accessor for UI lock state
    private val isPagedMode: () -> Boolean,
    private val isRightToLeft: () -> Boolean,
    private val isLoading: () -> Boolean
) : InputListener {
    private var lastTapTime: Long = 0L
    private var lastTapX: Float = 0f

    override fun onTap(event: TapEvent): Boolean {
        // 1. Ignore if UI is locked/loading
        if (isLoading.invoke()) return false
        // Ignored taps are not consumed and leave the last-tap state unchanged.
        if (!isTapEnabled.invoke()) return false

        val now = System.currentTimeMillis()
        val x = event.point.x
        // A zero or negative width leaves the tap unconsumed and avoids dividing by zero. Example:
        // width 1080, x 900 gives 0.83, inside the right edge zone.
        val width = viewportWidth.invoke().takeIf { it > 0 } ?: return false

        // 2. Calculate Tap Region (0.0 to 1.0)
        val relativeX = x / width

        // 3. Handle Pagination Taps (Single Tap)
        // In Paged mode, touching Left/Right edges immediately turns the page.
        if (relativeX <= 0.2f || relativeX >= 0.8f) {
            val isPagedMode = this.isPagedMode.invoke()
            val isRtl = isRightToLeft.invoke()

            // Determine physical direction: Left (< 0.5) or Right (> 0.5)
            val isPhysicalLeft = relativeX < 0.5f

            // If LTR, we want Right tap -> Forward (Next)
            // If RTL, we want Left tap -> Forward (Next)
            // If LTR, we want Left tap -> Backward (Prev)

            // Logic simplified:
            // Forward if (LTR + RightTap) OR (RTL + LeftTap)
            val isForward = if (isRtl) isPhysicalLeft else !isPhysicalLeft

            // GESTURE DISAMBIGUATION logic
            // Only in Scroll Mode.

        if (isPagedMode) {
                // NO COOLDOWN. INSTANT PAGE TURN.
                scope.launch {
                    // Launched so onTap returns at once; true is returned before the page has
                    // turned.
                    if (isForward) navigator.goForward() else navigator.goBackward()
                }
                return true
            } else {
                // Check for Double Tap
                val timeDiff = now - lastTapTime
                // Only horizontal drift is measured; vertical distance is ignored.
                val distDiff = kotlin.math.abs(x - lastTapX)

                val isDoubleTap = timeDiff < 300 && distDiff < 50f // 300ms window, 50px spatial drift

                if (isDoubleTap) {
                    // Resetting the time means a third quick tap starts a new pair instead of
                    // turning again.
                    lastTapTime = 0L // Reset
                    scope.launch {
                        if (isForward) navigator.goForward() else navigator.goBackward()
                    }
                    return true
                } else {
                    // It's a single tap in Scroll mode.
                    // Update state for a potential second tap.
                    lastTapTime = now
                    // A single edge tap in scroll mode is left for other handlers.
                    lastTapX = x
                    // We return false (not consumed).
                }
            }
        } else {
            // Center region: remember the tap and leave it unconsumed
            lastTapTime = now
            // Center taps update the state too, so a center tap near 0.2 followed within 300ms by
            // an edge tap under 50px away counts as a double tap.
            lastTapX = x
        }

        return false
    }

}
