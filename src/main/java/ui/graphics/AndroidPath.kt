package ui.graphics

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import p0.FloatRect

class AndroidPath(internal val path: Path) : PathOps {

    /**
     * Used as a scratch to calculate the bounds of the path that is backing this object
     * Instead of allocating a new object for this resource every time [getBounds] is called
     * its cached here so it can be reused.
     */
    private var bounds: RectF? = null

    private var transformValues: FloatArray? = null

    private var transform: Matrix? = null

    fun reset() {
        path.reset()
    }

    /**
     * Reuses only the RectF scratch; every call still returns a new FloatRect holding the current
     * bounds.
     */
    fun getBounds(): FloatRect {
        val evaluatedScratch = bounds ?: RectF().also { bounds = it }
        return path.computeBounds(evaluatedScratch, true).let {
            FloatRect(
                evaluatedScratch.left,
                evaluatedScratch.top,
                evaluatedScratch.right,
                evaluatedScratch.bottom
            )
        }
    }

    fun lineTo(x: Float, y: Float) {
        path.lineTo(x, y)
    }

    fun setFillType(fillType: Int) {
        // Only 1 selects even-odd; every other value, unknown ones included, falls back to
        // winding.
        path.fillType = when (fillType) {
            1 -> Path.FillType.EVEN_ODD
            else -> Path.FillType.WINDING
        }
    }

    /**
     * The result replaces this path's contents, and the returned Boolean is the platform op's
     * success flag.
     */
    fun op(
        path1: PathOps,
        path2: PathOps,
        operation: Int
    ): Boolean {
        // Codes 0, 1, 2 and 4 map explicitly, while 3 and any other value become XOR.
        val op = when (operation) {
            0 -> Path.Op.DIFFERENCE
            1 -> Path.Op.INTERSECT
            4 -> Path.Op.REVERSE_DIFFERENCE
            2 -> Path.Op.UNION
            else -> Path.Op.XOR
        }
        if (path1 !is AndroidPath) {
            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
        }
        val first = path1.path
        if (path2 !is AndroidPath) {
            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
        }
        val second = path2.path
        return path.op(first, second, op)
    }
}
