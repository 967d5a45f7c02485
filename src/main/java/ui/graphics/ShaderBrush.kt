/*
 * Applies a shader-based brush to a paint, creating the shader through the subclass's createShader
 * and caching it with the size it was made for. applyTo reuses the cached shader while the size is
 * unchanged. It then writes color, shader and alpha to the PaintHolder, each only where it differs
 * from what the paint already holds.
 */
package ui.graphics

import android.graphics.Paint
import android.graphics.Shader
import d5.PaintHolder
import p0.SizeOps

abstract class ShaderBrush : Brush() {

    // Cached values to prevent unnecessary re-computation in case the same brush instance
    // is drawn to different areas of a graphics surface
    private var internalShader: Shader? = null

    // 9205357640488583168L is the packed value of an unspecified size
    private var createdSize: Long = 9205357640488583168L

    override fun applyTo(size: Long, paint: PaintSettings, alpha: Float) {
        val shader: Shader? =
            if (internalShader == null || !SizeOps.sizesEqual(createdSize, size)) {
                if (SizeOps.isUnspecified(size)) {
                    internalShader = null
                    createdSize = 9205357640488583168L
                    null
                } else {
                    val newShader = createShader(size)
                    internalShader = newShader
                    createdSize = size
                    newShader
                }
            } else {
                internalShader
            }
        val paintHolder = paint as PaintHolder
        val currentColor: Color = toComposeColor((paintHolder.paint as Paint).color)
        val targetColor = Color.b
        if (currentColor != targetColor) {
            paintHolder.setColor(targetColor)
        }
        val currentShader = paintHolder.shader as Shader?
        if (currentShader != shader) {
            paintHolder.setShader(shader)
        }
        val currentAlpha: Float =
            (paintHolder.paint as Paint).alpha / 255.0f
        if (currentAlpha != alpha) {
            paintHolder.setAlpha(alpha)
        }
    }

    abstract fun createShader(size: Long): Shader
}
