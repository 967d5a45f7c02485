/*
 * Tracks single-finger touches on their way to the children. It calls onTap for short taps that
 * barely move and onTouchUp on every release, and it reports each new width.
 */
package app.reader

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

class TapDetectLayout(
  context: Context,
  private val onTouchUp: () -> Unit,
  private val onTap: () -> Unit,
  private val onSizeChanged: (Int) -> Unit,
) : FrameLayout(context) {
  private var lastTapTime = 0L
  private var downX = 0f
  private var downY = 0f

  override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
    // Events with two or more pointers skip tap tracking.
    if (ev != null && ev.pointerCount > 1) return super.dispatchTouchEvent(ev)
    ev?.let { event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          downX = event.x
          downY = event.y
          // Stores the press time so the release can measure how long the touch lasted.
          lastTapTime = System.currentTimeMillis()
        }
        MotionEvent.ACTION_UP -> {
          val dx = abs(event.x - downX)
          val dy = abs(event.y - downY)
          val duration = System.currentTimeMillis() - lastTapTime
          // A short touch that barely moved counts as a tap.
          if (dx < 30 && dy < 30 && duration < 300) onTap()
          onTouchUp()
        }
      }
    }
    return super.dispatchTouchEvent(ev)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    onSizeChanged(w)
  }
}
