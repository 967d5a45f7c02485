// Replacement for Readium's toolkit (not served by any registry), own code written from the app's
// calls: the input events that the page view reports. Part of the stand-in for the page view (a
// renderer, not rebuilt): a tap on its text view is reported here.
package org.readium.r2.navigator.input

import android.graphics.PointF

/** A tap, at a point in the navigator's view, in pixels. */
data class TapEvent(val point: PointF)

interface InputListener {
    /** True when the listener handled the tap, which then goes to no later listener. */
    fun onTap(event: TapEvent): Boolean = false
}
