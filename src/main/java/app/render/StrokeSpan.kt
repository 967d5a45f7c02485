/*
 * Applies a Compose DrawStyle to Android text as a character span. On each draw-state update it
 * switches the TextPaint between fill and stroke, and for a Stroke it also copies the width,
 * miter, join, cap and path effect. UpdateAppearance marks the span as changing only how text
 * looks, not its metrics.
 */
package app.render

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPathEffect
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke

class StrokeSpan(val style: DrawStyle) : CharacterStyle(), UpdateAppearance {

    override fun updateDrawState(tp: TextPaint?) {
        // A null paint leaves nothing to change, so the span does nothing.
        tp ?: return
        when (style) {
            Fill -> tp.style = Paint.Style.FILL
            is Stroke -> {
                tp.style = Paint.Style.STROKE
                tp.strokeWidth = style.width
                tp.strokeMiter = style.miter
                // Joins and caps map one to one; any value outside the three known ones falls back
                // to MITER or BUTT.
                tp.strokeJoin = when {
                    style.join == StrokeJoin.Miter -> Paint.Join.MITER
                    style.join == StrokeJoin.Round -> Paint.Join.ROUND
                    style.join == StrokeJoin.Bevel -> Paint.Join.BEVEL
                    else -> Paint.Join.MITER
                }
                tp.strokeCap = when {
                    style.cap == StrokeCap.Butt -> Paint.Cap.BUTT
                    style.cap == StrokeCap.Round -> Paint.Cap.ROUND
                    style.cap == StrokeCap.Square -> Paint.Cap.SQUARE
                    else -> Paint.Cap.BUTT
                }
                // Any earlier path effect is replaced by the Stroke's own pathEffect, or
                // cleared when it has none.
                tp.pathEffect = style.pathEffect?.asAndroidPathEffect()
            }
        }
    }
}
