/*
 * Implements CanvasOps by forwarding each call to an android.graphics.Canvas held in a private
 * field. That field starts as CanvasHolder.placeholderCanvas and is replaced through
 * setTargetCanvas. Every draw call casts its PaintSettings to PaintHolder and uses that holder's
 * Paint. Path calls accept only AndroidPath and throw UnsupportedOperationException for any other
 * PathOps. Points arrive as packed Long offsets read with OffsetOps, and clip operations arrive as
 * integers. drawImageRect fills two reused Rect fields before drawing.
 */
package ui.graphics

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Region
import d5.PaintHolder
import p0.FloatRect
import p0.OffsetOps

class AndroidCanvas : CanvasOps {

    // Allocated on first use by drawImageRect and reused afterwards
    var srcRect: Rect? = null

    var dstRect: Rect? = null

    /**
     * Every operation uses whichever canvas is held at call time, so setTargetCanvas must run
     * before drawing meant for a real surface; until then, calls go to the shared placeholder.
     */
    private var canvas = CanvasHolder.placeholderCanvas

    val targetCanvas: Canvas
        get() {
            return canvas
        }

    fun setTargetCanvas(targetCanvas: Canvas) {
        canvas = targetCanvas
    }

    override fun save() {
        canvas.save()
    }

    override fun restore() {
        canvas.restore()
    }

    /**
     * The layer stays open until a matching restore call.
     */
    override fun saveLayer(bounds: FloatRect, paint: PaintSettings) {
        canvas.saveLayer(
            bounds.left,
            bounds.top,
            bounds.right,
            bounds.bottom,
            (paint as PaintHolder).paint as Paint,
            Canvas.ALL_SAVE_FLAG
        )
    }

    override fun translate(dx: Float, dy: Float) {
        canvas.translate(dx, dy)
    }

    override fun scale(sx: Float, sy: Float) {
        canvas.scale(sx, sy)
    }

    override fun rotate(degrees: Float) {
        canvas.rotate(degrees)
    }

    /**
     * Reads entry (row, column) at index row * 4 + column, so the array needs at least 16 entries
     * or indexing fails. An identity array returns without touching the canvas. The first entry
     * that differs, such as a translation value, builds one Matrix from the whole array, concats
     * it and returns.
     */
    override fun concat(matrix: FloatArray) {
        // Only apply the matrix when it differs from the identity matrix
        for (row in 0 until 4) {
            for (column in 0 until 4) {
                val expected = if (row == column) 1.0f else 0.0f
                if (matrix[row * 4 + column] != expected) {
                    val concatMatrix = Matrix()
                    concatMatrix.setFromFloats(matrix)
                    canvas.concat(concatMatrix)
                    return
                }
            }
        }
    }

    override fun enableZ() {
        setZEnabled(canvas, true)
    }

    override fun disableZ() {
        setZEnabled(canvas, false)
    }

    /**
     * clipOp 0 selects DIFFERENCE, which removes the rectangle from the clip; every other value
     * selects INTERSECT.
     */
    override fun clipRect(left: Float, top: Float, right: Float, bottom: Float, clipOp: Int) {
        canvas.clipRect(
            left,
            top,
            right,
            bottom,
            if (clipOp == 0) Region.Op.DIFFERENCE else Region.Op.INTERSECT
        )
    }

    override fun clipPath(path: PathOps, clipOp: Int) {
        val target = canvas
        // The type check runs before the canvas is touched, so a non-Android path leaves the clip
        // unchanged.
        if (path !is AndroidPath) {
            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
        }
        target.clipPath(
            path.path,
            if (clipOp == 0) Region.Op.DIFFERENCE else Region.Op.INTERSECT
        )
    }

    override fun drawPath(path: PathOps, paint: PaintSettings) {
        val target = canvas
        if (path !is AndroidPath) {
            throw UnsupportedOperationException("Unable to obtain android.graphics.Path")
        }
        target.drawPath(path.path, (paint as PaintHolder).paint as Paint)
    }

    override fun drawLine(p1: Long, p2: Long, paint: PaintSettings) {
        canvas.drawLine(
            OffsetOps.x(p1),
            OffsetOps.y(p1),
            OffsetOps.x(p2),
            OffsetOps.y(p2),
            (paint as PaintHolder).paint as Paint
        )
    }

    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: PaintSettings) {
        canvas.drawRect(
            left,
            top,
            right,
            bottom,
            (paint as PaintHolder).paint as Paint
        )
    }

    override fun drawRoundRect(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        radiusX: Float,
        radiusY: Float,
        paint: PaintSettings
    ) {
        canvas.drawRoundRect(
            left,
            top,
            right,
            bottom,
            radiusX,
            radiusY,
            (paint as PaintHolder).paint as Paint
        )
    }

    override fun drawArc(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        startAngle: Float,
        sweepAngle: Float,
        paint: PaintSettings
    ) {
        // useCenter is false, so the arc is not joined to the oval's center; both angles are in
        // degrees.
        canvas.drawArc(
            left,
            top,
            right,
            bottom,
            startAngle,
            sweepAngle,
            false,
            (paint as PaintHolder).paint as Paint
        )
    }

    override fun drawCircle(center: Long, radius: Float, paint: PaintSettings) {
        canvas.drawCircle(
            OffsetOps.x(center),
            OffsetOps.y(center),
            radius,
            (paint as PaintHolder).paint as Paint
        )
    }

    override fun drawImage(image: ImageBitmap, topLeftOffset: Long, paint: PaintSettings) {
        canvas.drawBitmap(
            image.asAndroidBitmap(),
            OffsetOps.x(topLeftOffset),
            OffsetOps.y(topLeftOffset),
            (paint as PaintHolder).paint as Paint
        )
    }

    override fun drawImageRect(
        image: ImageBitmap,
        srcOffset: Long,
        srcSize: Long,
        dstOffset: Long,
        dstSize: Long,
        paint: PaintSettings
    ) {
        // Only srcRect is tested because both fields are assigned together here. Since both are
        // public, setting srcRect without dstRect would make the dstRect!! below throw.
        if (srcRect == null) {
            srcRect = Rect()
            dstRect = Rect()
        }
        val target = canvas
        val bitmap = image.asAndroidBitmap()
        // Offsets and sizes pack x/width in the high 32 bits and y/height in the low 32 bits
        val bitmapSrcRect = srcRect!!
        // Example: srcOffset (10 shl 32) or 20 and srcSize (100 shl 32) or 50 give left 10, top
        // 20, right 110 and bottom 70. The low half is cast to Int, so it keeps its sign.
        bitmapSrcRect.left = (srcOffset shr 32).toInt()
        bitmapSrcRect.top = (srcOffset and 0xffffffffL).toInt()
        bitmapSrcRect.right = bitmapSrcRect.left + (srcSize shr 32).toInt()
        bitmapSrcRect.bottom = bitmapSrcRect.top + (srcSize and 0xffffffffL).toInt()
        val bitmapDstRect = dstRect!!
        bitmapDstRect.left = (dstOffset shr 32).toInt()
        bitmapDstRect.top = (dstOffset and 0xffffffffL).toInt()
        bitmapDstRect.right = bitmapDstRect.left + (dstSize shr 32).toInt()
        bitmapDstRect.bottom = bitmapDstRect.top + (dstSize and 0xffffffffL).toInt()
        target.drawBitmap(
            bitmap,
            bitmapSrcRect,
            bitmapDstRect,
            (paint as PaintHolder).paint as Paint
        )
    }
}
