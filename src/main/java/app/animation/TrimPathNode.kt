/*
 * Draws a path built from a list of PathNode values, optionally cut to a fraction of its length:
 * the startPath brush fills it and the endPath brush strokes it. On each draw, needsRebuild hands
 * pathBuilder to contents.collectPaths and then re-trims, while pathDirty only re-trims. Both
 * flags are cleared after that step.
 */
package app.animation

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.PathNode

internal class TrimPathNode : ContentNode() {

    private val pathBuilder = Path()

    /**
     * Aliases pathBuilder while no trim applies; once trimmed it points at a separate Path, so
     * getSegment output is never written into pathBuilder.
     */
    var trimmedPath = pathBuilder
    private val measure = lazy(LazyThreadSafetyMode.NONE) { PathMeasure() }

    var contents: List<PathNode> = emptyList()
    var startPath: Brush? = null
    var endPath: Brush? = null
    var alpha = 1.0f

    /**
     * Must be set after changing strokeWidth, miterLimit, lineCap or lineJoin, otherwise
     * getStrokeStyle keeps returning the cached Stroke with the old values.
     */
    var strokeDirty = true
    var pathDirty = false
    var needsRebuild = true
    var trimStart = 0f
    var trimEnd = 1f
    var trimOffset = 0f
    var lineCap = StrokeCap.Butt
    var lineJoin = StrokeJoin.Miter
    var miterLimit = 4.0f
    var opacity = 1.0f
    var strokeWidth = 0f

    var strokeStyle: Stroke? = null

    override fun DrawScope.draw() {

        when {
            needsRebuild -> {
                contents.collectPaths(pathBuilder)
                rebuildPath()
            }

            pathDirty -> rebuildPath()
        }
        needsRebuild = false
        pathDirty = false

        startPath?.let {
            drawPath(trimmedPath, it, alpha = alpha)
        }

        endPath?.let {
            drawPath(trimmedPath, it, alpha = opacity, style = getStrokeStyle())
        }

    }

    private fun rebuildPath() {
        if (trimStart == 0f && trimEnd == 1f) {
            trimmedPath = pathBuilder
        } else {

            if (trimmedPath == pathBuilder) {
                trimmedPath = Path()
            } else {
                // Clear the previous trim result but keep its fill type
                val fillType = trimmedPath.fillType
                trimmedPath.rewind()
                trimmedPath.fillType = fillType
            }

            measure.value.setPath(pathBuilder, false)
            val pLength = measure.value.length

            // The offset shifts both ends and % 1f wraps non-negative sums into [0, 1); e.g.
            // trimStart 0.5, trimEnd 0.9 and trimOffset 0.3 on a path 100 long give 80 and 20, so
            // the wrap branch draws 80..100 and then 0..20.
            val length = (trimStart + trimOffset) % 1f * pLength
            val endD = (trimEnd + trimOffset) % 1f * pLength

            if (length > endD) {
                // The trimmed range wraps around the end of the path
                measure.value.getSegment(length, pLength, trimmedPath)
                measure.value.getSegment(0f, endD, trimmedPath)
            } else {
                measure.value.getSegment(length, endD, trimmedPath)
            }

        }

    }

    private fun getStrokeStyle(): Stroke {

        val currentStrokeStyle = strokeStyle
        if (strokeDirty || currentStrokeStyle == null) {

            strokeStyle = Stroke(strokeWidth, miterLimit, lineCap, lineJoin)
            strokeDirty = false

        }
        return strokeStyle as Stroke
    }

    override fun toString() = pathBuilder.toString()
}
