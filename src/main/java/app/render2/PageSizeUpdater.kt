/*
 * Configures a LayerState, passed in as an untyped scope, from a page's size, page count,
 * background and aspect flag.
 */
package app.render2

import graphics.Background
import ui.graphics.BlurEffect
import ui.graphics.Color2
import graphics.LayerState
import kotlin.jvm.internal.Lambda

class PageSizeUpdater(
    private val width: Float,
    private val height: Float,
    private val pageCount: Int,
    private val background: Background?,
    private val keepAspect: Boolean,
) : Lambda<Unit>(1), (Any?) -> Unit {
    override fun invoke(scope: Any?) {
        val state = scope as LayerState
        val minWidth = state.density.density() * width
        val minHeight = state.density.density() * height
        // A zero or negative size clears the effect: 100 by 0 at density 2 gives 200 by 0, so the
        // effect is null.
        state.setEffect(if (minWidth > 0f && minHeight > 0f) BlurEffect(minWidth, minHeight, pageCount) else null)
        state.setBackground(background ?: Color2.DEFAULT)
        state.setKeepAspect(keepAspect)
        Unit
    }
}
